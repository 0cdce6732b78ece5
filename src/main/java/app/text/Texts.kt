package app.text

object Texts {
    fun concat(a: String, b: String): String = a + b
}
