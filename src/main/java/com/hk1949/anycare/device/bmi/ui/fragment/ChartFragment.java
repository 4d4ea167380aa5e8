package com.hk1949.anycare.device.bmi.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * The chart tab; BFDataAnalysisActivity makes it and never shows it.
 */
public class ChartFragment extends Fragment {
}
