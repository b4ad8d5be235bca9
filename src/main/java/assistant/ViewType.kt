package assistant

/** The page view a voice command acts on. */
enum class ViewType { LIST, MESSAGE, NEW_MESSAGE }
