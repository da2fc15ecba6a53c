/*
 * Holds one content page's data for a locale: images, view name, title, body, path and meta tags,
 * all defaulted so it builds with no arguments.
 */
package me.obvalor.core.filter

data class ContentPageDetail(
    val page_id: Int = 0,
    val locale: String = "",
    val img_preview: String = "",
    val img_banner: String = "",
    val view_name: String = "",
    val title: String = "",
    val content: String = "",
    val page_path: String = "",
    val meta_title: String = "",
    val meta_description: String = "",
    val meta_keywords: String = ""
)
