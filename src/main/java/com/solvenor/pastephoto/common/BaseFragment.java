package com.solvenor.pastephoto.common;

import androidx.fragment.app.Fragment;

/**
 * Shared parent for the paste screen's fragments; adds no behaviour to Fragment.
 */
public class BaseFragment extends Fragment {
}
