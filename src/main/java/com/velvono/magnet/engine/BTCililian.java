/*
 * Inherits every search setting from BTRunbt's setBaseInfo and replaces only the url template
 * afterwards.
 */
package com.velvono.magnet.engine;

public class BTCililian extends BTRunbt {

	@Override
	public String getName() {
		return "Cililian";
	}

	@Override
	public void setBaseInfo() {
		super.setBaseInfo();
		mUrl = "http://cililian.me/list/[name]/[index]/time.html"; 
		 
	}
	
}
