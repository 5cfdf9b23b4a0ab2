package com.prilavo.xmlprops;

import org.dom4j.Element;

public class NestEleRange {

  private int min;
  private int max;
  
  public NestEleRange(int min, int max) {
  	this.min = min;
  	this.max = max;
  }
  
  /**
   * A missing or unparsable min or max becomes 0, and min is not checked against max.
   */
  public NestEleRange(Element ele) {
  	//Get attributes min and max
  	String strMin = ele.attributeValue("min");
  	String strMax = ele.attributeValue("max");
	
  	//Convert from String to int
  	try {
  		// Integer.decode also accepts hex and octal: "0x1F" and "#1F" give 31, and "010" gives 8.
  		min = (strMin != null) ? (int) Integer.decode(strMin).intValue() : 0;
  	}
  	//If null or not a valid number, min=0
  	catch (NumberFormatException e){
  		min = 0;
  	} 

  	//Convert from String to int
  	try {
  		max = (strMax != null) ? (int) Integer.decode(strMax).intValue() : 0;
  	}
  	//If null or not a valid number, max=0
  	catch (NumberFormatException e){
  		max = 0;
  	} 

  }
  
  public int getMin() {
  	return (int) min;
  }
  
  public int getMax() {
  	return (int) max;
  }
  
}
