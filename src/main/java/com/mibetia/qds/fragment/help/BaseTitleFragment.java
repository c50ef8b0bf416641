/*
 * Abstract fragment base whose only addition is that every subclass must supply a title as a
 * CharSequence.
 */
package com.mibetia.qds.fragment.help;

import com.mibetia.qds.base.BaseFragment;

public abstract class BaseTitleFragment extends BaseFragment {
    abstract public CharSequence getTitle();
}
