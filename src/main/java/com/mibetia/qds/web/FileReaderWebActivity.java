/*
 * Empty activity that takes all its behaviour from BaseActivity.
 */
package com.mibetia.qds.web;

import com.mibetia.qds.base.BaseActivity;

public class FileReaderWebActivity extends BaseActivity {

}
