/*
 * Calls Throwable.addSuppressed through a Method looked up by reflection once in a lazily created
 * object, skipping the call when no match is found, and supplies ErrorReporter as the default
 * IndexPicker; both methods are open for subclasses.
 */
package util.ext

import app.util.ErrorReporter
import reporting.IndexPicker
import java.lang.reflect.Method

 open class ThrowableHelper {
     private object ReflectCache {
         // 通过反射查找，找不到时为 null
         @JvmField
         val addSuppressedMethod: Method? = Throwable::class.java.methods.find {
             // Matches only an addSuppressed whose last parameter is Throwable.
             it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java
         }

         @JvmField
         val getSuppressedMethod: Method? = Throwable::class.java.methods.find {
             it.name == "getSuppressed"
         }
     }

     /**
      * 通过反射安全调用 addSuppressed
      */
     open fun addSuppressedSafely(cause: Throwable, exception: Throwable): Unit {
         ReflectCache.addSuppressedMethod?.let { method ->
             method.invoke(cause, exception)
         }
     }

     /**
      * 创建默认错误报告器
      */
     open fun createDefaultReporter(): IndexPicker {
         return ErrorReporter()
     }
 }
