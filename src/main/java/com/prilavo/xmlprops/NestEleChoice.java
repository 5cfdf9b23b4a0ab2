package com.prilavo.xmlprops;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Holds the "value" of each direct "choice" child of the element, in document order.
 */
public class NestEleChoice {

  List m_list;

  public NestEleChoice(Element ele) {
  	m_list = new ArrayList();
  	
  	List list = ele.elements("choice");
    Iterator it = list.iterator();
    while (it.hasNext()) {
      Node node = (Node) it.next();
      if ((node != null) && (node.getNodeType() == Node.ELEMENT_NODE)) {
      	
        Element elem = (Element)node;
        
         //Get "value" attribute of the choice element
         String strValue = elem.attributeValue("value");
         // A choice without a "value" attribute is skipped, not stored as null.
         if (strValue!=null){
         	m_list.add(strValue);
         } //(strValue!=null)

      }
    }
  	
  }
  
  public void add(Object choice){
  	m_list.add(choice);
  }
  
  /**
   * Returns the list of choices. The list is empty if there are no choices.
   */
  public List getList() {
  	// Returns the live list, so changes made by the caller show up here.
  	return m_list;
  }
  
}
