/*
 * Pairs a template, of which only DEFAULT exists, with free-form string properties.
 */
package haf

/** The style in which a location's content is shown: a template and its properties. */
class ContentStyle(val template: Template, val properties: Map<String, String>) {
    enum class Template { DEFAULT }
}
