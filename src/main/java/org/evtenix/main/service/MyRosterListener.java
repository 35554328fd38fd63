/*
 * Roster listener whose four callbacks are all empty, so roster additions, deletions, updates and
 * presence changes cause no action; getInstance keeps one shared instance built with the first
 * caller's context.
 */
package org.evtenix.main.service;

import android.content.Context;

import java.util.Collection;

import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;

public class MyRosterListener implements RosterListener {
	public Context context;
	private static MyRosterListener instance;
	public MyRosterListener(Context context) {
		this.context = context;
	}
	public static MyRosterListener getInstance(Context context){
		if(instance==null){
			instance=new MyRosterListener(context);
		}
		return instance;
	}
	@Override
	public void entriesAdded(Collection<String> addresses) {
	}
	@Override
	public void entriesDeleted(Collection<String> addresses) {
	}
	@Override
	public void entriesUpdated(Collection<String> arg0) {
	}
	@Override
	public void presenceChanged(Presence arg0) {
	}
	
}
