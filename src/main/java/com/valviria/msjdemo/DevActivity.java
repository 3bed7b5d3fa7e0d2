/*
 * Subclass of startact that adds no members, so all of its behavior comes from startact.
 */
package com.valviria.msjdemo;

import com.quavatia.myact.startact;

public class DevActivity extends startact {

}
