package com.ca.sam.client.service;

/**
 * Tree node that keeps an int class id and shows the class name as its user object; isEquivalentOf
 * counts two ClassTreeNodes as equal when their class ids match, and defers to DefTreeNode for any
 * other object.
 */
public class ClassTreeNode extends DefTreeNode {
	static final long serialVersionUID = 1L;

	//
	//
	private int iClassId;


	/**
	 * classId class ID className class Name
	 */
	public ClassTreeNode(int classId, String className)
	{
		super();
		//
		//
		iClassId = classId;
		setUserObject(className);
	}

	/**
	 * @return int
	 */
	public int getClassId()
	{
		return iClassId;
	}

	public boolean isEquivalentOf( Object other) {
		return other instanceof ClassTreeNode       ?
				iClassId == ( (ClassTreeNode)other).getClassId() :
					super.isEquivalentOf( other);
	}


}// End ClassTreeNode
