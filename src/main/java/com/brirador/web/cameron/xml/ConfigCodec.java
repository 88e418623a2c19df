package com.brirador.web.cameron.xml;

import com.cameronsystems.fix.rmi.ICameronFixApplication;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class encodes and decodes the application configuration data for the Cameron FIX engine.
 * This application uses an XML document to hold an application's configuration. This class
 * provides a method to load a list of Party classes from the application's configuration
 * data and store a list of Party classes as an XML document. This class uses reflection
 * to know what class to use by examining the node names.
 * @see Party
 */
public class ConfigCodec {
	/**
	 * Every attribute setter must take exactly one String, or it is not found.
	 */
	private static final Class[] PARAMS = new Class[] { String.class };
	/**
	 * Lets child nodes gathered by name be passed to processNodes as a NodeList.
	 */
	private class NodeListImpl extends ArrayList implements NodeList {
		public int getLength() { return this.size(); }
		public Node item(int index) { return (Node)this.get(index); }
	}
	/**
	 * Kept from getParties so setParties edits the parsed document in place. docTypeTag holds the
	 * DOCTYPE that was cut out before parsing.
	 */
	private Document document;
	private String docTypeTag;
	
	/**
	 * Set the list of parties for an application. All existing parties are replaced with
	 * the specified list.
	 * @param parties The list of parties.
	 * @param app The application to assign the configuration data.
	 */
	public void setParties(List parties, ICameronFixApplication app) throws Throwable {
		// Loads the configuration first when no document exists yet.
		if (this.document == null) getParties(app);
		NodeList appNodes = this.document.getElementsByTagName("Application");
		Node appNode = null;
		Node appChild;
		NodeList appChildren;
		// Walks backwards so the first Application node is the one kept.
		for (int i = appNodes.getLength() - 1; i >= 0; i--) {
			appNode = appNodes.item(i);
		}
		// With no Application element, nothing is written back.
		if (appNode == null) return;
		appChildren = appNode.getChildNodes();
		// Runs backwards because removeChild shrinks the live child list. A forward loop would
		// skip the node after each removal.
		for (int i = appChildren.getLength() - 1; i >= 0; i--) {
			appChild = appChildren.item(i);
			if ("Parties".equals(appChild.getNodeName())) {
				appNode.removeChild(appChild);
			}
		}
		// The new Parties element becomes the last child of Application.
		Element partiesNode = this.document.createElement("Parties");
		createNodes(partiesNode,parties);
		appNode.appendChild(partiesNode);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		StreamResult result = new StreamResult(outputStream);
		DOMSource domSource = new DOMSource(this.document);
		TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        // Indents nested elements by 4 spaces.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
		transformer.transform(domSource, result);
		// Decoded as UTF-8, the charset the transformer writes and the declaration names.
		String xmlString = outputStream.toString("UTF-8");
		// Puts the saved DOCTYPE on its own line right after the XML declaration. If no
		// declaration is found, the DOCTYPE is not written.
		if (this.docTypeTag != null) {
			Pattern pattern = Pattern.compile("<\\?xml[^>]+>");
			Matcher matcher = pattern.matcher(xmlString);
			if (matcher.find()) xmlString = xmlString.substring(0,matcher.end())	+ System.getProperty("line.separator") + this.docTypeTag + System.getProperty("line.separator") + xmlString.substring(matcher.end());
		}
		app.setConfigurationData(xmlString);
	}
	
	/**
	 * Create nodes under the given parent using the specified list.
	 * @param parent The parent node.
	 * @param children The list of elements.
	 */
	private void createNodes(Element parent, List children) throws Throwable {
		int LENGTH = children.size();
		for (int i = 0; i < LENGTH; i++) {
			// Every item must implement IElement, or a ClassCastException ends the save.
			createNode(parent,(IElement)children.get(i));
		}
	}
	
	/**
	 * Create a node under the given parent using the specified element.
	 * The name of the node is the same as the name of the element's class.
	 * @param parent The parent node.
	 * @param child the element to embody within the node.
	 */
	private void createNode(Element parent, IElement child) throws Throwable {
		Class clss = child.getClass();
		String className = clss.getName();
		// The element name is the simple class name, so com.brirador.web.cameron.xml.FilePersister
		// becomes FilePersister.
		int index = className.lastIndexOf(".");
		if (index < 0 || index == className.length() - 1) { }
		else className = className.substring(index + 1);
		Element node = this.document.createElement(className);
		String[] attribs = child.getAttributes();
		int ATTRIB_LENGTH = attribs.length;
		String attrib;
		String methodSuffix;
		String value;
		String methodName;
		Method method;
		for (int i = 0; i < ATTRIB_LENGTH; i++) {
			attrib = attribs[i];
			// "class" is read through get_class because getClass belongs to Object.
			methodSuffix = "class".equals(attrib) ? "_class" : attrib;
			methodName = getMethodName("get",methodSuffix);
			// A missing getter, or one not returning String, throws and aborts setParties.
			method = clss.getMethod(methodName,null);
			value = (String)method.invoke(child,null);
			// Values are trimmed, and null or whitespace-only values produce no attribute.
			if (value != null) {
				value = value.trim();
				if (value.length() != 0) node.setAttribute(attrib,value);
			}
		}
		String[] childElements = child.getChildElements();
		int CHILD_LENGTH = childElements.length;
		if (CHILD_LENGTH > 0) {
			ArrayList children = new ArrayList();
			String childName;
			Object obj;
			List list;
			int LIST_LENGTH;
			// Children are written in CHILD_ELEMENTS order, and a List getter contributes its
			// items in list order.
			for (int i = 0; i < CHILD_LENGTH; i++) {
				childName = childElements[i];
				methodName = getMethodName("get",childName);
				method = clss.getMethod(methodName,null);
				obj = method.invoke(child,null);
				if (obj == null) continue;
				if (obj instanceof List) {
					list = (List)obj;
					LIST_LENGTH = list.size();
					for (int j = 0; j < LIST_LENGTH; j++) children.add(list.get(j));
				}
				else children.add(obj);
			}
			if (children.size() > 0) createNodes(node,children);
		}
		parent.appendChild(node);
	}
	
	/**
	 * Get the configuration data for an application and populate this class
	 * with that configuration data.
	 * @param application The application to parse its configuration data.
	 * @return The list of parties represented within the application's
	 * configuration.
	 */
	public List getParties(ICameronFixApplication application) throws Throwable {
		String xmlString = (String)application.getConfigurationData();
		application.reloadConfiguration();
		
		// The DOCTYPE is removed before parsing and remembered for setParties.
		Pattern pattern = Pattern.compile("<!DOCTYPE[^>]+>");
		Matcher matcher = pattern.matcher(xmlString);
		if (matcher.find()) {
			this.docTypeTag = matcher.group();
			xmlString = xmlString.substring(0,matcher.start()) + xmlString.substring(matcher.end());
		}

		// Parsed from the characters themselves, so no charset comes between.
		InputSource inputSource = new InputSource(new StringReader(xmlString));
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Parsing never loads external entities or an external DTD. A parser lacking one of these
		// features throws here.
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		this.document = documentBuilder.parse(inputSource);
		List parties = new ArrayList();
		NodeList partiesNodes = this.document.getElementsByTagName("Parties");
		NodeList partyNodes = null;
		Node partiesNode;
		Node appNode;
		// Scans from the end, so the last Parties element whose parent is Application is used.
		for (int i = partiesNodes.getLength() - 1; i >= 0; i--) {
			partiesNode = partiesNodes.item(i);
			appNode = partiesNode.getParentNode();
			appNode.getAttributes().getNamedItem("id");
			if ("Application".equals(appNode.getNodeName())) {
				partyNodes = partiesNode.getChildNodes();
				break;
			}
		}
		// Returns an empty list when no such element is found or it has no children.
		if (partyNodes != null && partyNodes.getLength() > 0)
			processNodes(parties,partyNodes,"Party");
		return parties;
	}
	
	/**
	 * Process the nodes corresponding to the same named class. A list of
	 * classes is created from the nodes and all children. Each node is
	 * converted by instancing the given class using reflection and building the
	 * class using nodes. Each node's own child nodes are processed to extract
	 * sub-classes and sub-lists.
	 * @param list The target list to append the created nodes.
	 * @param nodes The set of nodes to convert into classes.
	 * @param className The name of class that the given nodes represent.
	 */
	private void processNodes(List list, NodeList nodes, String className) {
		// Class names resolve only within this package. An unknown name is logged, and those nodes
		// are skipped.
		className = "com.brirador.web.cameron.xml." + className;
		Class clss = null;
		try {
			clss = Class.forName(className);
		}
		catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		IElement bean;
		Node beanNode;
		Node childNode;
		NodeList childNodes;
		NodeListImpl childNodeList;
		Map childNodeMap = new HashMap();
		List children;
		Map.Entry entry;
		Iterator entryIterator;
		int NODES = nodes.getLength();
		for (int i = 0; i < NODES; i++) {
			try {
				// Every class must have a public no-argument constructor. Text and whitespace
				// nodes are skipped.
				bean = (IElement)clss.newInstance();
				beanNode = nodes.item(i);
				if (beanNode.getNodeType() != Node.ELEMENT_NODE) continue;
				assignAttributes(bean,beanNode);
				// The map is reused for each node, so it must be cleared first.
				childNodeMap.clear();
				String[] childElements = bean.getChildElements();
				for (int j = childElements.length - 1; j >= 0; j--) {
					childNodeMap.put(childElements[j],new NodeListImpl());
				}
				childNodes = beanNode.getChildNodes();
				// Runs first to last and appends, so each child list, and the beans built from it,
				// keep document order. Names not in CHILD_ELEMENTS are ignored.
				for (int j = 0; j < childNodes.getLength(); j++) {
					childNode = childNodes.item(j);
					childNodeList = (NodeListImpl)childNodeMap.get(childNode.getNodeName());
					if (childNodeList != null) childNodeList.add(childNode);
				}
				entryIterator = childNodeMap.entrySet().iterator();
				while (entryIterator.hasNext()) {
					try {
						entry = (Map.Entry)entryIterator.next();
						className = (String)entry.getKey();
						childNodeList = (NodeListImpl)entry.getValue();
						if (childNodeList.getLength() == 0) {
// The list is empty so disregard this node.
							continue;
						}
						String methodName = getMethodName("get",className);
						Method method = clss.getMethod(methodName,null);
						// A List getter must return a non-null list, because parsed children are
						// appended into it directly.
						if (List.class.isAssignableFrom(method.getReturnType())){
// The node has one or more children to retrieve
							children = (List)method.invoke(bean,null);
							processNodes(children,childNodeList,className);
						}
						else {
// A single child is assigned through the set method.
							children = new ArrayList();
							processNodes(children,childNodeList,className);
							if (children.size() == 0) continue;
							methodName = getMethodName("set",className);
							Object[] args = new Object[] { children.get(0) };
							Class[] params = new Class[] { args[0].getClass() };
							method = clss.getMethod(methodName,params);
							method.invoke(bean,args);
						}
					}
					catch (Throwable t) {
						t.printStackTrace();
					}
				}
				list.add(bean);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Assigns attributes in a class using the given DOM node.
	 * @param obj The class whose attributes will be set.
	 * @param node The DOM node whose attributes will be extracted.
	 */
	private void assignAttributes(IElement obj, Node node) {
		NamedNodeMap attribMap = node.getAttributes();
		// Non-element nodes have no attribute map. Attributes not named by getAttributes are
		// ignored.
		if (attribMap == null) return;
		String[] attribs = obj.getAttributes();
		String attribName;
		Node attrib;
		String value;
		for (int j = attribs.length - 1; j >= 0; j--) {
			attribName = attribs[j];
			attrib = attribMap.getNamedItem(attribName);
			if (attrib == null) continue;
			value = attrib.getNodeValue();
			if (value == null) continue;
			assignAttrib(obj,attribName,value);
		}
	}
	
	/**
	 * Set an attribute in a class using the specified value.
	 * @param name The name of the field.
	 * @param obj The object whose attribute will be set.
	 * @param value The value to assign to the attribute.
	 */
	private void assignAttrib(Object obj, String name, String value) {
		try {
			// Same "class" to "_class" mapping as in createNode.
			if (name.equals("class")) name = "_class";
			String methodName = getMethodName("set",name);
			Class c = obj.getClass();
			Method method = c.getMethod(methodName,PARAMS);
			method.invoke(obj,new Object[] { value });
		}
		catch (Throwable t) { }
	}
	
	/**
	 * Create a method name give the method prefix and the field name. This
	 * method will capitalize the first character of the field name to
	 * follow normal JavaBean naming conventions.
	 * @param prefix The prefix to apply to the field name.
	 * @param field The name of the field.
	 */
	private String getMethodName(String prefix, String field) {
		// For example, "get" and "ackTimeout" give "getAckTimeout". An empty field name throws
		// StringIndexOutOfBoundsException.
		StringBuffer sb = new StringBuffer();
		sb.append(prefix);
		sb.append(Character.toUpperCase(field.charAt(0)));
		if (field.length() > 1) sb.append(field.substring(1));
		return sb.toString();
	}
}
