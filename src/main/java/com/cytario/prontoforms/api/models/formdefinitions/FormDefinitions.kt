package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

class QuestionItem(
    val id: String,
    val text: String,
    val required: Boolean = false,
    val kind: Kind = Kind.TEXT
) : Serializable {
    enum class Kind { TEXT, COLLAPSIBLE, GEO_STAMP }
}

/**
 * A page of a form or of a repeat row: its questions, then its repeatable sections.
 */
class PageItem(
    val id: String,
    val questions: List<QuestionItem>,
    val sections: List<SectionItem> = emptyList()
) : Serializable

/**
 * A repeatable section: each of its rows holds these pages.
 */
class SectionItem(
    val id: String,
    val pages: List<PageItem>,
    val canAdd: Boolean = true,
    val canEdit: Boolean = true,
    val canDelete: Boolean = true
) : Serializable
