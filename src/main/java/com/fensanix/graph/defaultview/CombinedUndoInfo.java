/*
 * Groups several UndoInfo entries into one journal step. addChild appends children and tells each
 * one its parent and position. undo walks the children from newest to oldest and redo from oldest
 * to newest, so the group is reversed and replayed in the right order. getDescription prints the
 * children nested under this entry.
 */
package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Debug;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

final class CombinedUndoInfo extends AbstractUndoInfo
{
	/* methods */
	/* impl/hook */
	CombinedUndoInfo(UndoJournal undoJournal)
	{
		super(undoJournal, 120);
		//
		this.children = new UndoInfoCollection();
	}
	/* intf */
	void addChild(UndoInfo undoInfo)
	{
		// The index is the size before appending, so the first child gets 0 and the second 1.
		undoInfo.setCombinedUndoInfo(this, this.children.size());
		//
		this.children.addLast(undoInfo);
	}
	Collection getChildren()
	{
		// Read-only view; children are added only through addChild.
		return Collections.unmodifiableCollection(this.children);
	}
	UndoInfo getChildAt(int index)
	{
		return (UndoInfo) this.children.getAt(index);
	}
	/* UndoInfo */
	public String getDescription()
	{
		// The shared indent level is raised so that nested descriptions print one step deeper, and
		// it is lowered again before returning.
		UndoJournal.indentLevel++;
		//
		StringBuffer sb = new StringBuffer();
		//
		int j = 0;
		//
		Iterator iterator1 = this.children.iteratorForeward();
		while(iterator1.hasNext())
		{
			UndoInfo undoInfo = (UndoInfo) iterator1.next();
			//
			sb.append(UndoJournal.makeIndent()).append('[').append(Debug.hashcode(undoInfo)).append("] ").append(undoInfo.getDescription());
			//
			if(undoInfo != this.children.sentinel.prev.value)
			{
				// A newline is added only when the child is not the last element, so children are
				// separated with no trailing newline.
				sb.append('\n');
			}
			//
			j++;
		}
		//
		UndoJournal.indentLevel--;
		//
		return "CombinedUndoInfo \"\" tag=" + Debug.hashcode(this.getTag()) + " {\n" + sb.toString() + "}";
	}
	public void undo() throws UndoImpossibleException
	{
		// Backward order undoes the later changes first; a child that throws stops the loop and
		// leaves the earlier children as they are.
		Iterator iterator1 = this.children.iteratorBackward();
		while(iterator1.hasNext())
		{
			UndoInfo undoInfo = (UndoInfo) iterator1.next();
			//
			undoInfo.undo();
		}
	}
	public void redo() throws UndoImpossibleException
	{
		// Forward order replays the changes in the order they were recorded.
		Iterator iterator1 = this.children.iteratorForeward();
		while(iterator1.hasNext())
		{
			UndoInfo undoInfo = (UndoInfo) iterator1.next();
			//
			undoInfo.redo();
		}
	}
	public String toString()
	{
		return this.getDescription();
	}
	/* members */
	private final UndoInfoCollection children;
}
