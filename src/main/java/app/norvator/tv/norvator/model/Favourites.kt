/*
 * Gson model holding the "favourites" list of string entries.
 */
package app.norvator.tv.norvator.model

import com.google.gson.annotations.SerializedName

class Favourites(@SerializedName("favourites")
                 val favourites: List<String>)
