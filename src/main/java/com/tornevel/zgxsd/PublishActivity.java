/*
 * Empty activity that takes all of its behaviour from BaseActivity.
 */
package com.tornevel.zgxsd;

public class PublishActivity extends BaseActivity {
}
