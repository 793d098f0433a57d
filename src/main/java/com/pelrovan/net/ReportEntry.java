package com.pelrovan.net;

public class ReportEntry {

	String name;
	int views;
	int clicks;
	final OfflineReportStore owner;

	public ReportEntry(OfflineReportStore _owner, String _name, int _views, int _clicks) {

		this.owner = _owner;
		this.name = _name;
		this.views = _views;
		this.clicks = _clicks;

	}


}
