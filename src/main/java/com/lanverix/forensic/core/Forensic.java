/*
 * Carries one report request to ForensicCreator: an id that names the report folder, start and end
 * times as text in ForensicConstant.DATE_TIME_FORMAT, Hibernate criteria for the line filter, and
 * the folders to read. No setters exist, so fields keep their constructor values.
 */
package com.lanverix.forensic.core;

import java.util.Hashtable;
import java.util.Vector;

import org.hibernate.impl.CriteriaImpl;

public final class Forensic {

	private String id;
	private String dateFrom;
	private String dateTo;
	private CriteriaImpl  criteriaImpl;
	
	/**
	 * Keys are root paths. Under root/AGGREGATED_SYSLOG/<date folder>, each name in the key's
	 * vector is read as a subfolder.
	 */
	private Hashtable<String, Vector<String>> htPathIp;
	
	public Forensic(String id, String dateFrom, String dateTo, CriteriaImpl criteriaImpl, Hashtable<String, Vector<String>> htPathIp){
		this.id = id;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.criteriaImpl = criteriaImpl;
		this.htPathIp = htPathIp;
	}
	
	public final String getId(){
		return id;
	}
	
	public final String getDateFrom(){
		return dateFrom;
	}
	
	public final String getDateTo(){
		return dateTo;
	}
	
	public final CriteriaImpl getCriteriaImpl(){
		return criteriaImpl;
	}

    public Hashtable<String, Vector<String>> getHtPathIp() {
        return htPathIp;
    }
	
}
