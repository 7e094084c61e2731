package com.zenneren.mobile.ta.android.json;

/**
 * The road condition answer at a point; the code only checks that it is a JSON object.
 */
public class RoadConditionDetail {
}
