package com.cytario.prontoforms.api.models.datarecords

import com.cytario.forms.DataRecordMetadata
import com.cytario.forms.DataRecordMetadata.DataRecordFormat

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
