package com.zalvotor.tv.ui.settings

/** Título primario+valor, subtítulo secundario, hint de acción al foco,
 *  flag de peligro para el color de enfoque y, opcional, notas de versión (Disponible). */
internal data class UpdateActionContent(
    val title: String,
    val subtitle: String,
    val hint: String,
    val danger: Boolean,
    val notes: String? = null,
)
