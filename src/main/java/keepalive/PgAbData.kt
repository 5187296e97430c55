package keepalive

/**
 * PG 引导 A/B 测试配置数据
 * 与 PgAbTest 配合使用
 */
data class PgAbData(
    /** 一级A/B测试的key */
    var firstAbKey: String,
    /** 是否对英语用户使用 engAbKey */
    var firstAbApplied: Boolean,
    /** 英语用户的A/B测试key */
    var engAbKey: String
)
