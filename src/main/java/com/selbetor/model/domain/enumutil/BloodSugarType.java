package com.selbetor.model.domain.enumutil;

/** When a blood sugar value was measured; its ordinal places it within the day on a chart. */
public enum BloodSugarType {
    beforeBreakfast, afterBreakfast, twoHoursAfterBreakfast,
    beforeLunch, afterLunch, twoHoursAfterLunch,
    beforeDinner, afterDinner, twoHoursAfterDinner,
    beforeSleep, custom
}
