package app.norvator.tv.norvator.model.tvapi.components

import app.norvator.tv.norvator.model.tvapi.ComponentType

/**
 * A screen opened on its own, outside the navigation tree, by id.
 */
abstract class SingleComponent(type: ComponentType, val id: String) : UiNavigation(type)
