/*
 * Serializable folder data: a name, bookmark records with optional favicon and thumbnail, and two
 * colour values.
 */
package model

import kotlinx.serialization.Serializable

@Serializable
data class BookmarkFolder(val name: String, val records: List<BookmarkRecord>, val lightColor: Int, val darkColor: Int)

@Serializable
data class BookmarkRecord(val id: String, val label: String, val favicon: String? = null, val thumbnail: String? = null)
