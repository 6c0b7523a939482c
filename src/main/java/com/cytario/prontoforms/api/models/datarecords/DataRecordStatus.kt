/*
 * Record statuses; toStatus picks one from a format, with DRAFT split by the dispatch flag.
 */
package com.cytario.prontoforms.api.models.datarecords

enum class DataRecordStatus {
    DRAFT, INBOX_DRAFT, DISPATCHED, UPLOAD, DITTO, OPEN, INCOMPLETE
}
