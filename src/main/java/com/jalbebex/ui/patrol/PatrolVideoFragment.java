package com.jalbebex.ui.patrol;

import android.support.v4.app.Fragment;

/**
 * The patrol view of several cameras; the live view builds no action menu inside it.
 */
public class PatrolVideoFragment extends Fragment {
}
