package com.cytario.prontoforms.api.models.datarecords

import com.cytario.forms.DataRecordMetadata
import com.cytario.forms.DataRecordMetadata.DataRecordFormat
import com.cytario.prontoforms.api.models.formdefinitions.PageItem
import java.io.Serializable

/**
 * The status of a record in the given format: a dispatched draft is an inbox draft.
 */
@Suppress("DEPRECATION")
fun toStatus(format: DataRecordFormat?, metadata: DataRecordMetadata): DataRecordStatus? = when (format) {
    DataRecordFormat.DRAFT -> if (metadata.isDispatched) DataRecordStatus.INBOX_DRAFT else DataRecordStatus.DRAFT
    DataRecordFormat.DISPATCHED -> DataRecordStatus.DISPATCHED
    DataRecordFormat.UPLOAD -> DataRecordStatus.UPLOAD
    DataRecordFormat.DITTO -> DataRecordStatus.DITTO
    DataRecordFormat.OPEN -> DataRecordStatus.OPEN
    DataRecordFormat.INCOMPLETE -> DataRecordStatus.INCOMPLETE
    null -> null
}

/**
 * A data record: its metadata, its form's pages and its answers, rows in the order they stand and
 * each row's answers before those of the rows inside it.
 */
class DataRecordModel(
    val metadata: DataRecordMetadata,
    val pages: List<PageItem>,
    val answers: List<QuestionAnswer>
) : Serializable
