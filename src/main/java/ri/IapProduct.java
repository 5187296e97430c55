package ri;

/** The funnels of the purchase and usage analytics (the event name IapTracker logs). */
public enum IapProduct {
    IAP_BottomTab,
    IAP_CalListPay,
    IAP_PayFirst,
    IAP_PayFirstJustYear,
    IAP_PlanChangePay,
    IAP_ProbLoss,
    IAP_RemoveAdPay,
    Uv_AbDailyData,
    Uv_EditStepGuide,
    Uv_NewRate,
    Uv_TodayNewPage,
    Uv_WidgetClick,
    Uv_WidgetUser
}
