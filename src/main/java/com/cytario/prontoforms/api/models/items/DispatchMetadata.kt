package com.cytario.prontoforms.api.models.items

import java.io.Serializable

/**
 * What came with a dispatched data record; kept in its metadata.
 */
class DispatchMetadata : Serializable
