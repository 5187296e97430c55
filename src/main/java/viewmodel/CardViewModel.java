/*
 * Holds one LiveData per Today card: progress, week days, water and heart rate. As a ViewModel it
 * outlives configuration changes, so the values survive a rotation.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.timeline2.TodayProgressCard;
import app.timeline2.WaterCard;
import app.timeline2.WeekDayInfo;

import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo;

/** The Today cards' data, kept by the activity so the card list redraws from it. */
public class CardViewModel extends ViewModel {
    private final MutableLiveData<TodayProgressCard> todayData = new MutableLiveData<>();
    private final MutableLiveData<WeekDayInfo> weekData = new MutableLiveData<>();
    private final MutableLiveData<WaterCard> waterData = new MutableLiveData<>();
    private final MutableLiveData<HeartRateInfo> heartRateData = new MutableLiveData<>();

    /**
     * Each getter returns the mutable holder itself, so callers both set values and observe them
     * through it.
     */
    public MutableLiveData<TodayProgressCard> getTodayData() {
        return todayData;
    }

    public MutableLiveData<WeekDayInfo> getWeekData() {
        return weekData;
    }

    public MutableLiveData<WaterCard> getWaterData() {
        return waterData;
    }

    public MutableLiveData<HeartRateInfo> getHeartRateData() {
        return heartRateData;
    }
}
