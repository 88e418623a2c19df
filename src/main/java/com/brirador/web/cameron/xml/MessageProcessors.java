/*
 * Holds the message-processor settings for a session manager, with at most one socket adapter
 * child: either an AdvancedSocketAdapter or a plain SocketAdapter. The advancedType flag decides
 * which one the getters build on first access. The setters keep the flag in line with whatever
 * non-null adapter is stored and drop the other adapter. The element has no attributes of its own,
 * so advancedType exists only as Java state.
 */
package com.brirador.web.cameron.xml;

public class MessageProcessors implements IElement{

	
	public static final String[] ATTRIBUTES = {};

	public static final String[] CHILD_ELEMENTS = {"AdvancedSocketAdapter", 
                                                    "SocketAdapter" };

	
	/*_____________________________________________________________
	TABLE OF ELEMENTS
	_____________________________________________________________*/
	
	
		private AdvancedSocketAdapter advancedSocketAdapter;
	

		private SocketAdapter socketAdapter;
	

	/*_____________________________________________________________
	TABLE OF ATTRIBUTES
	_____________________________________________________________*/
	
	
	private boolean advancedType;
		
	

	/*_____________________________________________________________
	BASIC GETTERS / SETTERS
	_____________________________________________________________*/
	
	public String[] getAttributes(){
		return ATTRIBUTES;
	}
	
	public String[] getChildElements(){
		return CHILD_ELEMENTS;
	}
	
	/*_____________________________________________________________
	METHODS FOR ELEMENTS
	_____________________________________________________________*/
	
	
	// Only one adapter is held at a time; the getters create the one matching advancedType
	public AdvancedSocketAdapter getAdvancedSocketAdapter(){
		// When advancedType is false nothing is created, and the current field is returned even if
		// it is null. For example, after setSocketAdapter(x) the flag is false, so this returns
		// null.
		if (advancedType && advancedSocketAdapter == null){
			advancedSocketAdapter=new AdvancedSocketAdapter();
			socketAdapter = null;
		}
		return advancedSocketAdapter;
	}
	public void setAdvancedSocketAdapter(AdvancedSocketAdapter advancedSocketAdapter){
		// A null argument leaves the flag and the socket adapter untouched, so passing null only
		// clears this field.
		if (advancedSocketAdapter != null){
			socketAdapter = null;
			advancedType = true;
		}
		this.advancedSocketAdapter = advancedSocketAdapter;
	}

	public SocketAdapter getSocketAdapter(){
		// When advancedType is true this returns the stored plain adapter, which is null after any
		// setAdvancedSocketAdapter call with a non-null argument.
		if (!advancedType && socketAdapter == null){
			socketAdapter=new SocketAdapter();
			advancedSocketAdapter=null;
		}
		return socketAdapter;
	}
	public void setSocketAdapter(SocketAdapter socketAdapter){
		if (socketAdapter != null){
			advancedSocketAdapter=null;
			advancedType = false;
		}
		this.socketAdapter = socketAdapter;
	}
	public boolean getAdvancedType(){return advancedType;}
	/**
	 * Flipping the flag alone keeps both fields as they are. The switch happens on the next getter
	 * for the new type whose field is still null.
	 */
	public void setAdvancedType(boolean advancedType){this.advancedType = advancedType;}

}
