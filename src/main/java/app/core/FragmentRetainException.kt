package app.core

import androidx.fragment.app.Fragment

/**
 * Signals an attempt to set retain instance for a fragment.
 */
public class FragmentRetainException public constructor(
    fragment: Fragment
) : RetainFragmentException(fragment, "Attempting to set retain instance for fragment $fragment")
