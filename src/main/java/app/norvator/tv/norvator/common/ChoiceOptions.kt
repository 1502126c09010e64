package app.norvator.tv.norvator.common

/**
 * A question and its answers: the label shown for each, and the value it stands for.
 */
class ChoiceOptions<T>(val description: String, vararg val choices: Pair<String, T>)
