package ads.base

/** A provider whose ad network SDK isn't in the app: it names itself, and every request fails. */
abstract class AdAdapterBase : AdFallbackProvider() {
    open val sourceName: String
        get() = javaClass.simpleName

    open val describe: String
        get() = sourceName

    override fun getAdUnitId(): String = describe
}
