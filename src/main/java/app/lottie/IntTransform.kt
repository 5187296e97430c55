/*
 * A single-method functional interface that maps one Int to another, so a Kotlin lambda can stand
 * in for it.
 */
package app.lottie

/**
 * 整数变换接口。
 *
 * 实现类接收原始整数值，返回变换后的整数值。
 */
fun interface IntTransform {

    fun apply(value: Int): Int
}
