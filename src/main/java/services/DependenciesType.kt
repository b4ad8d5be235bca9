package services

/** Which mobile services the build depends on: both ecosystems, or Google's alone. */
enum class DependenciesType { FULL, GMS }
