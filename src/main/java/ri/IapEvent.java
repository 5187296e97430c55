/*
 * Lists twenty-seven event steps. IapTracker reads only their name(), as the suffix of a stored
 * preference key and as a logged value, so renaming a constant changes both.
 */
package ri;

/** The steps of the funnels in {@link IapProduct}. */
public enum IapEvent {
    /**
     * The order of the constants has no effect in IapTracker, which uses only names. Renaming a
     * constant resets the once-per-user mark already stored under its old name.
     */
    IAP_BTab_1,
    IAP_BTab_2,
    IAP_BTab_3,
    IAP_BTab_4,
    IAP_CalListPay_Show,
    IAP_PLoss_Number,
    IAP_PLoss_Ready,
    IAP_PLoss_Time,
    IAP_PLoss_Type,
    IAP_Pay1_Enter,
    IAP_Pay1_Finish,
    IAP_Pay1_Show,
    IAP_PayFirstJYear_Enter,
    IAP_PayFirstJYear_Finish,
    IAP_PayFirstJYear_Show,
    IAP_PlanChgPay_Enter,
    IAP_PlanChgPay_Finish,
    IAP_RemoveAdPay_PaySuc,
    Pv_TNP_OpenNew,
    UV_AbDaily,
    Uv_ESG_FirstShow,
    Uv_ESG_KillShow,
    Uv_NewRate_New,
    Uv_NewRate_Old,
    Uv_TNP_Open15New,
    Uv_TNP_Open7New,
    Uv_TNP_UserNew
}
