package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

data class UiStructure(val ui: List<NavigationComponent>) {

    // A blank or missing componentId matches any component of the given type.
    fun indexOfComponent(componentType: ComponentType, componentId: String?): Int =
        ui.indexOfFirst {
            val sameType = (it.mainComponent.type == componentType)
            val sameId = componentId.isNullOrBlank() || it.id == componentId
            sameType && sameId
        }

}
