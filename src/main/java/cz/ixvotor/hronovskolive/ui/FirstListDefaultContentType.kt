package cz.ixvotor.hronovskolive.ui

// Default content type for the first list: no content type.
object FirstListDefaultContentType : (Any?) -> Nothing?  {

    /**
     * Ignores its argument, so every item shares one null type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
