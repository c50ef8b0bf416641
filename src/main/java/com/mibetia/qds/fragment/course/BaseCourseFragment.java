/*
 * Declares the date and subject filter callbacks that the course screen calls on a course tab when
 * either selection changes.
 */
package com.mibetia.qds.fragment.course;

import com.mibetia.qds.fragment.help.BaseTitleFragment;

public abstract class BaseCourseFragment extends BaseTitleFragment {

    public abstract void onDatePickerDialogSetChangeListener(String time);

    public abstract void onSubjectPickerDialogSetChangeListener(String subjectId);
}
