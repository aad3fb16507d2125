package com.fensanix.graph.defaultview;

import com.fensanix.composite.BaseComposite;
import com.fensanix.generic.util.Comparison;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.StableHashMap;
import com.fensanix.graph.model.Node;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphView;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graphics.Boundary;
import com.fensanix.graphics.Coordinate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class stores a limited number of {@link UndoInfo undo information
 * objects} in an undo/redo journal. It includes methods to block undo info
 * recording, to undo/redo the recent undo information (if possible)
 * and to change the number of remembered undo information objects.
 * <p>
 *
 * Start and stop infos of a group are either removed together (if nothing
 * was recorded between them) or merged into one {@link CombinedUndoInfo}.
 * <p>
 *
 * The pointer is initialized to -1 and always points to the index of the
 * current undo entry; the recent cursor points to the matching list item.
 *
 * @see UndoInfo
 * @see VisualGraphView
 * @see VisualGraphObject
 */
final class UndoJournal {

    // the VisualGraphView this journal serves
    final VisualGraphView visualgraphview;
    
    // all entries of the undo journal
    final UndoInfoCollection undojournalentries;

    // the list item of the current undo entry
    private UndoInfoCollectionItem recentCursor;

    // the index of the current undo entry, -1 if there is none
    private int undoPointer;

    // this entry limit displays the maximum number of remembered undos. It 
    // is only effected if the added undo entries do not belong to a complex 
    // undo action (e.g. start and stop combined undo info) at toplevel, i.e.
    // groupDepth = 0
    private int entryLimit;

    // number of nested undo groups. A group is always marked by a start undo
    // entry and a related stop undo entry group >= 0 where 0 means no group
    private int groupDepth = 0;

    // this boolean indicates that undo info state is just changing
    private boolean changing;

    // this boolean indicates that undo info state is just in undo
    private boolean undoing;

    // this boolean indicates that undo info state is just in redo
    private boolean redoing;

    // if set, no new undo entries are recorded
    private boolean recordingBlocked;

    /**
     * Listeners that are disabled while an undo or redo is running and
     * enabled again afterwards.
     */
    private ArrayList undoListeners;

    // the redo entries dropped by the recent addUndoInfo calls
    final ArrayList lostRedo;

    // whether the next "no more undo/redo possible" warning is printed
    private boolean warningsEnabled;

    // if set, new undo infos are added to the current CombinedUndoInfo
    private boolean joinToPreviousGroup;

    /**
     * The tag handed to an undo info when it is undone
     */
    Object tag;

    /**
     * Marker flag for a blocked undo recording
     */
    static final int JOURNAL_BLOCKED = 1;

    /**
     * Marker flag for an undo recorded
     */
    static final int INFO_ADDED = 2;

    /**
     * Marker flag for killing superfluous undo infos
     */
    static final int INFOS_KILLED = 4;

    /**
     * These values equal JOURNAL_BLOCKED, INFO_ADDED and INFOS_KILLED, which gatherGroup returns
     * in their place.
     */
    static final int ENTRIES_NOTGATHERED = 1;
    static final int ENTRIES_GATHERED = 2;
    static final int ENTRIES_KILLED = 4;
    
    /**
     * This creates a new undo journal for the given VisualGraphView.
     *
     * @param visualGraphView the graph this journal associates to
     */
    UndoJournal(VisualGraphView visualGraphView) {
	this.visualgraphview = visualGraphView;
	undojournalentries = new UndoInfoCollection();
	// the recentCursor points always to the recent item and not to the 
	// next one as the undo pointer does so the list should be empty
	recentCursor = undojournalentries.sentinel;
	undoPointer = -1;
	// By default only 3 entries are kept at the base level.
	entryLimit = 3;
	undoListeners = new ArrayList();
	// The string form lists one lost redo description per line.
	lostRedo = new ArrayList() {
	    public final String toString() {
		StringBuffer buf = new StringBuffer();
		for(Iterator iter = this.iterator(); iter.hasNext(); ) {
		    UndoInfo ui = (UndoInfo)iter.next();
		    buf.append(ui.getDescription()).append("\n");
		}
		return buf.toString();
	    }
	};
	warningsEnabled = true;
    }

    /**
     * This returns the state of the undo journal. Returned is that the undo
     * journal state is between any undo or redo operation.
     *
     * @return <code> true </code> if state is just in any undo or redo 
     * operation, <code> false </code> otherwise.
     */
    public boolean isChanging() {
	return changing;
    }
    
    /**
     * This returns the state of the undo journal. Returned is that the undo
     * journal is undoing any action.
     *
     * @return <code> true </code> if state is just in undo operation 
     * <code> false </code> otherwise.
     */
    final boolean isUndoChanging() {
	return undoing;
    }
    
    /**
     * This returns the state of the undo journal. Returned is that the undo
     * journal is redoing any action.
     *
     * @return <code> true </code> if state is just in redo operation 
     * <code> false </code> otherwise.
     */
    final boolean isRedoChanging() {
	return redoing;
    }

    /**
     * Switches whether new undo infos are added as children of the current
     * CombinedUndoInfo instead of being appended to the journal.
     */
    final void setJoinInfosToPreviousGroup(boolean join) {
	joinToPreviousGroup = join;
    }

    /**
     * This blocks or unblocks the recording of undo infos.
     * <STRONG>Attention
     * Be always sure to unblock the journal again, else no undo info
     * gets recorded any more. </STRONG>
     * @param yes if 'true' the undo journal will be blocked
     */
    final void blockRecording(boolean yes) {
	recordingBlocked = yes;
    }

    /**
     * This returns the maximum number of undos remembered.
     *
     * @return the undo entry limit
     */
    final int getUndoJournalEntryLimit() {
	return entryLimit;
    }

    /**
     * This sets the maximum number of undos remembered in this journal.
     * If the journal already contains more entries than the given limit
     * the oldest undo entries will be removed.
     *
     * @param limit the new limit for the number of undos
     */
    final void setUndoJournalEntryLimit(int limit) {
	entryLimit = limit;
	// The oldest entries are removed until the size no longer exceeds the limit. A limit of 0
	// empties the journal; a negative one (-1, unlimited) removes none.
	while(limit >= 0 && getSize() > limit)
	    killOldestUndoInfo();
    }

    /**
     * This returns <code> true </code> if status of undo info state indicates 
     * possible undo operations ie. that at least on undo should be possible 
     * before recent position, <code> false </code> otherwise.
     *
     * @return <code> true </code> if at least one undo is possible, 
     * <code> false </code> otherwise.
     */
    public final boolean hasUndoEntry() {
	// undo and redo move the pointer only after the info has run. While they run, both checks
	// therefore look one step ahead of the current pointer. For example, while undoing at pointer
	// 0, no further undo remains.
	if(undoing) {
	    if(undoPointer - 1 >= 0)
		return true;
	} else if(redoing) {
	    if(undoPointer + 1 >= 0)
		return true;
	} else
	    if(undoPointer >= 0)
		return true;
	return false;
    }

    /**
     * This returns <code> true </code> if status of undo info position 
     * indicates possible redo operations ie. that at least one redo should be 
     * possible after recent position, <code> false </code> otherwise.
     *
     * @return <code> true </code> if at least one redo is possible, 
     * <code> false </code> otherwise.
     */
    public final boolean hasRedoEntry() {
	if(undoing) {
	    // While undoing at pointer p, the pointer ends at p - 1, so a redo exists when p < size.
	    // While redoing, the pointer ends at p + 1, so a redo exists when p + 2 < size.
	    if(undoPointer + 0 < undojournalentries.size())
		return true;
	} else if(redoing) {
	    if(undoPointer + 2 < undojournalentries.size())
		return true;
	} else
	    if(undoPointer + 1 < undojournalentries.size())
		return true;
	return false;
    }

    /**
     * This returns the undo pointer, the index of the current undo entry.
     * @return the undo pointer
     * @see #redo
     * @see #undo
     */
    int getUndopointer() {
	return undoPointer;
    }

    /**
     * This returns the number of undo infos stored in this journal.
     *
     * @return the number of undo infos
     */
    int getSize() {
	return undojournalentries.size();
    }

    /**
     * This returns the current undo journal state. This state can be stored
     * and restored later via
     * {@link #setState setState(UndoJournalState)}.
     *
     * @return the current undo journal state
     */
    UndoJournalState getState() {
	return new UndoJournalState();
    }

    /**
     * This sets the current undo journal state from the given state. Only
     * the state is switched (undo infos added/removed) without regard to
     * the difference between the states (pointer/entry number). No validation
     * between the states is executed.
     *
     * @param state the undo journal state that should be set
     * @see UndoJournalState
     */
    void setState(UndoJournalState state) {
	state.apply();
    }

    /**
     * This sets the current undo journal state from the given state.
     * Entries behind the pointer of the given state are undone first.
     *
     * @param state the undo journal state that should be set
     * @see UndoJournalState
     */
    void setStateWithUndo(UndoJournalState state) {
	// The view's isUndoing flag stays set across all undo steps and the apply. The finally block
	// clears it even when an undo throws.
	try {
	    undoing = true;
	    ((DefaultVisualGraphView)visualgraphview).isUndoing = true;
	    state.applyAndUndo();
	} finally {
	    ((DefaultVisualGraphView)visualgraphview).isUndoing = false;
	    undoing = false;
	}
    }

    /**
     * This makes all current undo and redo entries of the journal unavailable.
     */
    public void clearHistory() {
	// The lost redos are dropped too, so no later restore can bring back entries from before the
	// clear.
	undojournalentries.clear();
	undoPointer = -1;
	lostRedo.clear();
    }

    public void addUndoListener(UndoListener l) {
	undoListeners.add(l);
    }
    public void removeUndoListener(UndoListener l) {
	undoListeners.remove(l);
    }

    /**
     * This undoes the undo entry at the recent position of the journal. Then
     * the position pointer will be set one step back. If undo is not possible,
     * nothing will happen.
     */
    public void undo() {
	/* no more undo possible */
	if(undoPointer < 0) {
	    if(warningsEnabled) {
		System.err.println(
		    Debug.hashcode(this)
		    + " UndoJournal.undo no more undo possible"
		);
		warningsEnabled = false;
	    }
	    return;
	}
	warningsEnabled = true;

	// The cursor item holds the entry at index undoPointer, which is the one undone.
	final UndoInfo undoInfo = (UndoInfo) recentCursor.value;
	this.undoing = true;
	preChange();
	try {
            // The tag set by beginTag is handed over before undo so the info can carry it. redo
            // returns it later through getTag.
            undoInfo.setTag(this.tag );

	    // An UndoImpossibleException is swallowed. The pointer still moves back, so the entry
	    // counts as undone.
	    undoInfo.undo();
	} catch(UndoImpossibleException exc) {
	} 
	finally { 
	    postChange();
	    this.undoing = false; 
	}
	recentCursor = recentCursor.prev;
	undoPointer--;
    }

    /**
     * This redoes the undo entry from the recent position of the journal. Then
     * the position pointer will be set one step forward. If redo is not
     * possible, nothing will happen.
     * @return The tag of the redone undo info.
     */
    public Object redo() {
	/* no more redo possible */
	if(undoPointer + 1 >= undojournalentries.size()) {
	    if(warningsEnabled) {
		System.err.println(
		    Debug.hashcode(this)
		    + " UndoJournal.redo no more redo possible"
		);
		warningsEnabled = false;
	    }
	    return null;
	}
	warningsEnabled = true;

        // The entry to redo sits at undoPointer + 1, right behind the cursor item.
        final UndoInfo undoInfo =
            (UndoInfo) recentCursor.next.value;
        this.redoing = true;
	preChange();
	try {
	    // As in undo, an UndoImpossibleException still advances the pointer.
	    undoInfo.redo();
	} catch(UndoImpossibleException e) {
	} finally { postChange(); this.redoing = false; }
	 
	recentCursor = recentCursor.next;
	undoPointer++;

	return undoInfo.getTag();
    }

    /**
     * Rule checks, graph vetoes, view vetoes and listeners are switched off so the replayed
     * changes are not vetoed or recorded again. postChange must be called for every preChange.
     */
    final void preChange()
    {
	visualgraphview.getRuleConfiguration().enableRuleChecksWithStack(false);
	visualgraphview.getGraph().enableVetosWithStack(false);
	visualgraphview.enableVetosWithStack(false);

	for(int i = 0; i < undoListeners.size(); i++)
	    ((UndoListener)undoListeners.get(i)).disable();
	changing = true;
    }
    
    final void postChange()
    {
	// The re-enabling runs in reverse order of preChange, so each WithStack call is matched by its
	// FromStack call.
	changing = false;
	for(int i = 0; i < undoListeners.size(); i++)
	    ((UndoListener)undoListeners.get(i)).enable();
	
	visualgraphview.enableVetosFromStack();
	visualgraphview.getGraph().enableVetosFromStack();
	visualgraphview.getRuleConfiguration().enableRuleChecksFromStack();
    }
    
    // tag handling and the current group nesting level

    void beginTag( Object tag ) { this.tag = tag; }
    void endTag() { this.tag = null; }
    final int getLevel() {return groupDepth;}
    
 /**
   * This appends the given undo entry to the journal.
   *
   * All entries behind the recent cursor are dropped (and remembered as
   * lost redos), the new entry is appended, completed groups are removed
   * or merged, and at the base level the journal is trimmed to the entry
   * limit.
   *
   * @param undoEntry the changing undo entry
   * @return a flag indicating a blocked journal, an added undo info or
   * killed undo infos
   */
  public int addUndoInfo(final UndoInfo undoEntry) {
    if (recordingBlocked)
      return JOURNAL_BLOCKED;

    // Joining adds the info as a child of the current CombinedUndoInfo and returns at once. Redo
    // truncation, group counting, gathering and limit trimming are all skipped, and cursor and
    // pointer stay where they are. The pointer must lie inside the list, so the cursor holds a
    // real entry.
    if (joinToPreviousGroup && undoPointer >= 0 &&
        undoPointer < undojournalentries.size() &&
        recentCursor.value instanceof CombinedUndoInfo) {
      final CombinedUndoInfo ui =
              (CombinedUndoInfo)recentCursor.value;
      ui.addChild(undoEntry);
      return INFO_ADDED;
    }

    //check recent cursor position, remember lost redo operation
    int c = undojournalentries.size() - (undoPointer+1);
    for (int i = 0; i < c; i++) {
      Object entry = undojournalentries.removeLast();
      
      //remember entry in lost redo
      lostRedo.add(entry);
    }

    //mark an undo info as start of a combined undo info group
    //there are also nested groups
    if (undoEntry.getType() == 52 ||
        undoEntry.getType() == 50 ||
            undoEntry.getType() == 56 ||
            undoEntry.getType() == 54
        )
      groupDepth++;
    //mark an undo info as stop of a combined undo info group
    else if (undoEntry.getType() == 53 ||
            undoEntry.getType() == 51 ||
            undoEntry.getType() == 57 ||
            undoEntry.getType() == 55
        )
      groupDepth--;

    // The entry must be appended before gathering, because gatherGroup only acts when the last
    // entry is a stop type.
    undojournalentries.addLast(undoEntry);
      
    int state = 0;
    int res;
    
    //a group that was just closed is removed if it is empty,
    //otherwise it is merged into one combined undo info

    res = gatherGroup( 52, 53 );
    state |= res;
    
    res = gatherGroup( 50, 51 );
    state |= res;

    res = gatherGroup( 56, 57 );
    state |= res;

    res = gatherGroup( 54, 55 );
    state |= res;

    //only remove on the base level
    if (groupDepth == 0 && entryLimit >= 0 && (undojournalentries.size() > entryLimit)) {
      for (int e = undojournalentries.size() - entryLimit; e > 0; e--)
	undojournalentries.removeFirst();
    }
      // placing the pointer after the last entry
    recentCursor = undojournalentries.sentinel.prev;
    undoPointer = undojournalentries.size() - 1;
    
    // Only the INFOS_KILLED bit changes the result. The value 1 from a gatherGroup call that found
    // nothing is folded into INFO_ADDED.
    return (((state & INFOS_KILLED) > 0) ? INFOS_KILLED : INFO_ADDED);
  }
    
  /**
   * If the last entry is of the given stop type, searches the matching
   * start entry. An empty group is removed (except for types 54/55),
   * otherwise all entries from the start entry to the end are replaced
   * by one CombinedUndoInfo.
   *
   * @param type0 the start type of the group
   * @param type1 the stop type of the group
   * @return 1 if nothing was gathered, 2 if the entries were combined,
   * 4 if the entries were removed
   */
  private final int gatherGroup(
      final int type0,
      final int type1 ) {

    final UndoInfoCollectionItem elements = undojournalentries.sentinel.prev;
    UndoInfoCollectionItem cur = elements;
    int d;
    int s = -1;
     
    // find the start entry of the group ended by the last entry
    for (d = undojournalentries.size()-1; d >= 0; d--)
    {
      final UndoInfo entry = (UndoInfo)cur.value;
      if ((d == undojournalentries.size()-1) && entry.getType() != type1)
        break;

      if (entry.getType() == type0) {
        s = d;
        break;
      }

      cur = cur.prev;
    }
		
    // A value of 1 means nothing was gathered. It shares its value with JOURNAL_BLOCKED and
    // ENTRIES_NOTGATHERED.
    if (s == -1)
      return JOURNAL_BLOCKED;
      
    // A start directly before the stop means nothing was recorded in between. Such an empty group
    // is removed, except for the 54/55 pair, which is merged even when empty.
    if (s == undojournalentries.size()-2) {
      if (type0 == 54 ||
          type1 == 55)
      {}
      else {
        undojournalentries.removeLast(); //StopGroup
        undojournalentries.removeLast(); //StartGroup
        return INFOS_KILLED;
      } 
    }
     
    //move all elements from s to the end into a combined info
    final CombinedUndoInfo comb = new CombinedUndoInfo(this);
    // The loop above breaks before stepping back, so cur still refers to the start entry. The next
    // item is saved before cur is removed. The children are added in order from start to stop.
    while (cur != undojournalentries.sentinel) {
      final UndoInfo entry = (UndoInfo)cur.value;
      UndoInfoCollectionItem next = cur.next;
      comb.addChild(entry);
      undojournalentries.removeAt(cur);
      cur = next;
    }

    undojournalentries.addLast(comb);
     
    return INFO_ADDED;
  }

  final UndoInfoCollectionItem getRecentCursor() {
    // This returns the last item of the list, not the recentCursor field, and null when the
    // journal is empty.
    if (undojournalentries.size() == 0)
      return null;
    else
      return undojournalentries.sentinel.prev;
  }

  final boolean removeAt( UndoInfoCollectionItem cur ) {
    if (cur == null)
      return false;

    undojournalentries.removeAt( cur );
    return true;
  }

  final boolean removeBetween(
      final UndoInfoCollectionItem start,
      final UndoInfoCollectionItem stop ) {

    if (start == null || stop == null)
      return false;

    // Both start and stop are kept. Only the items strictly between them are removed.
    UndoInfoCollectionItem cur = start.next;
    for (;;) {
        if (cur == stop)
            break;
        undojournalentries.removeAt(cur);
        cur = cur.next;
    }
    return true;
  }

  /**
   * Remove the last undo info
   */
  final UndoInfo removeRecentUndoInfo() {
    if (undojournalentries.size() == 0)
      return null;
    
    final UndoInfo uinfo = (UndoInfo)undojournalentries.sentinel.prev.value;
    requestKill(uinfo);
    return uinfo;
  }

  /**
   * Kills this entry. 
   * 
   * In case that the another info was added after
   * that entry, it is not removed.
   */
  public void requestKill(final UndoInfo undoEntry) {
    // The search runs from the newest entry backwards and compares by identity. Only the newest
    // match is removed. If the info is not present, nothing changes.
    UndoInfoCollectionItem entry = undojournalentries.sentinel.prev;
    while(true) {
	if (entry == undojournalentries.sentinel)
	    break;
	
        // if info at requested position
	if (entry.value == undoEntry) {
	    // keep the recent cursor right
	    if(recentCursor == entry)
		recentCursor = recentCursor.prev;
	    undoPointer--;
	    undojournalentries.removeAt(entry);
	    break;
        }

	entry = entry.prev;
    }
  }

  /**
   * This kills the oldest undo entry of the journal. The pointer
   * is set accordingly.
   *
   * @return the undo entry
   */
  public final UndoInfo killOldestUndoInfo() {
    if(undojournalentries.isEmpty())
	return null;

    final UndoInfo ui = (UndoInfo) undojournalentries.sentinel.next.value;

    // keep the recent cursor right
    if(undoPointer == 0)
	recentCursor = recentCursor.prev;
    // keep the undo pointer right
    if(undoPointer >= 0)
	undoPointer--;
    undojournalentries.removeAt(undojournalentries.sentinel.next);
    return ui;
  }

  /**
   * This kills the last undo entry of the journal. The pointer
   * is set accordingly.
   *
   * @return the undo entry
   */
  public final UndoInfo killRecentUndoInfo() {
    if(undojournalentries.isEmpty())
	return null;

    final UndoInfo ui = (UndoInfo) undojournalentries.sentinel.prev.value;
    
    // keep the recent cursor right
    if(undoPointer == undojournalentries.size() - 1) {
	recentCursor = recentCursor.prev;
	undoPointer--;
    }
    undojournalentries.removeAt(undojournalentries.sentinel.prev);
    return ui;
  }

  public final UndoInfo killRecentCompositeMoveInfo(
      final BaseComposite composite) {
    if(undojournalentries.isEmpty())
	return null;

    UndoInfoCollectionItem entry = null;
    boolean found = false;
    UndoInfo uinfo = null;
    entry = undojournalentries.sentinel.prev;
    while(true) {
	if(entry == undojournalentries.sentinel)
	    break;
	// The newest entry that refers to the composite by identity is removed, either as a composite
	// info or as a composite line info.
	if(entry.value instanceof UndoInfos.CompositeUndoInfo) {
	    UndoInfos.CompositeUndoInfo cmui = (UndoInfos.CompositeUndoInfo) entry.value;
	    if(cmui.getComposite() == composite) {
		found = true;
		uinfo = cmui;
		break;
            }
        } else if(entry.value instanceof UndoInfos.CompositeLineUndoInfo) {
	    UndoInfos.CompositeLineUndoInfo cliu = (UndoInfos.CompositeLineUndoInfo) entry.value;
	    if(cliu.getCompositeLine() == composite) {
		found = true;
		uinfo = cliu;
		break;
            }
        }
	entry = entry.prev;
    }

    if(found) {
	// keep the recent cursor right
	if(recentCursor == entry)
	    recentCursor = recentCursor.prev;
	undoPointer--;

	undojournalentries.removeAt(entry);
    }

    return uinfo;
  } 

  public final UndoInfo killRecentCompositeOrderChange(
      final BaseComposite composite) {
    if(undojournalentries.isEmpty())
	return null;

    UndoInfoCollectionItem entry = null;
    boolean found = false;
    UndoInfos.CompositeOrderChangeUndoInfo cmui = null;
    boolean removed = false;
    entry = undojournalentries.sentinel.prev;
    while(true) {
	if(entry == undojournalentries.sentinel)
	    break;
	if(entry.value instanceof UndoInfos.CompositeOrderChangeUndoInfo) {
	    cmui = (UndoInfos.CompositeOrderChangeUndoInfo) entry.value;
	    // remove changes the info even when the entry is kept. The search goes on to older entries
	    // until one becomes meaningless after the removal, and only that entry is dropped.
	    removed = cmui.remove(composite);
	    // not removed: try next entry
	    if(removed != true) {
		entry = entry.prev;
		continue;
            }
	    // still meaningful: keep the entry
	    if(cmui.isMeaningful() == true) {
		entry = entry.prev;
		continue;
            }
	    found = true;
	    break;
        }
	entry = entry.prev;
    }

    if(found && removed) {
	// keep the recent cursor right
	if(recentCursor == entry)
	    recentCursor = recentCursor.prev;
	undoPointer--;

	undojournalentries.removeAt(entry);
    }

    // If no entry became meaningless, null is returned, even though older infos may already have
    // lost the composite.
    return found ? cmui : null;
  } 

    public final UndoInfo killRecentCompositeOrderChange(
        final BaseComposite precursor, boolean isOld) {
	if(undojournalentries.isEmpty())
	    return null;
	
	UndoInfoCollectionItem entry = null;
	boolean found = false;
	UndoInfos.CompositeOrderChangeUndoInfo cmui = null;
	boolean removed = false;
	entry = undojournalentries.sentinel.prev;
	while(true) {
	    if(entry == undojournalentries.sentinel)
		break;
	    if(entry.value instanceof UndoInfos.CompositeOrderChangeUndoInfo) {
		cmui = (UndoInfos.CompositeOrderChangeUndoInfo) entry.value;
		// isOld selects whether the composite is matched as old or as new precursor.
		if ( isOld )
		    removed = cmui.removeByPrecursorOld( precursor );
		else 
		    removed = cmui.removeByPrecursorNew( precursor );
		
		// not removed: try next entry;
		if(removed != true) {
		    entry = entry.prev;
		    continue;
		}
		// still meaningful: keep the entry
		if(cmui.isMeaningful() == true) {
		    entry = entry.prev;
		    continue;
		}
		found = true;
		break;
	    }
	    entry = entry.prev;
	}
	
	if(found && removed) {
	    // keep the recent cursor right
	    if(recentCursor == entry)
		recentCursor = recentCursor.prev;
	    undoPointer--;
	    undojournalentries.removeAt(entry);
	}
	return found ? cmui : null;
    } 

  /**
   * An undo information chunk is searched which contains a node added event for
   * the given domain node.
   */
  public final UndoInfos.NodeAddUndoInfo findRecentNodeAdd(
      final Node domainNode) {
    UndoInfos.NodeAddUndoInfo res = null;
    if (undojournalentries.isEmpty())
      return null;

    UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
    while(true) {
	if (u == undojournalentries.sentinel)
	  break;
	
	if (u.value instanceof UndoInfos.NodeAddUndoInfo
		 && ((UndoInfos.NodeAddUndoInfo)u.value).getNode()
		 == domainNode) {
	  res = (UndoInfos.NodeAddUndoInfo)u.value;
	  break;
	}
	
	u = u.prev;
      }
    return res;
  }

    /**
     * A collection of undo information which marks the actual chunk of
     * undo infos generated while detaching the given visual node during
     * a move operation.
     */
    public final UndoInfoCollection findRecentDetachOnMove(
	final VisualNode visualNode) {

    if (undojournalentries.isEmpty())
	return null;

	UndoInfoCollectionItem startCenter = null;
	UndoInfoCollectionItem stopCenter = null;
    UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
    while(true) {
    	if(u == undojournalentries.sentinel)
    	    break;
    	
    	// The scan runs backwards and overwrites on every match, so the oldest matching start and
    	// the oldest matching stop are the ones kept.
    	if(u.value instanceof UndoInfos.StartDetachOnMoveUndoInfo) {
    	    final UndoInfos.StartDetachOnMoveUndoInfo startInfo =
    		(UndoInfos.StartDetachOnMoveUndoInfo)u.value;
    	    if(startInfo.getVisualNode() == visualNode)
    		startCenter = u;
        } else if(u.value instanceof UndoInfos.StopDetachOnMoveUndoInfo) {
    	    final UndoInfos.StopDetachOnMoveUndoInfo stopInfo =
    		(UndoInfos.StopDetachOnMoveUndoInfo)u.value;
    	    if(stopInfo.getVisualNode() == visualNode)
    		stopCenter = u;
        }
    	u = u.prev;
    }

    if (startCenter == null || stopCenter == null)
	return null;

    // The result holds the entries from the start marker through the stop marker, both included.
    // The journal itself is not changed.
    final UndoInfoCollection subCollection = new UndoInfoCollection();
    UndoInfoCollectionItem si = startCenter;
    while(si != stopCenter) {
	subCollection.addLast(si.value);
	si = si.next;
    }
    subCollection.addLast(si.value);
    return subCollection;
  }

    public final void killRecentDetachOnMove(
        final VisualNode visualNode) {
	
        if (undojournalentries.isEmpty())
            return;
	
	UndoInfoCollectionItem startCenter = null;
	UndoInfoCollectionItem stopCenter = null;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if(u == undojournalentries.sentinel)
		break;
	    
	    if(u.value instanceof UndoInfos.StartDetachOnMoveUndoInfo) {
		final UndoInfos.StartDetachOnMoveUndoInfo startInfo =
		    (UndoInfos.StartDetachOnMoveUndoInfo)u.value;
		if(startInfo.getVisualNode() == visualNode)
		    startCenter = u;
	    } else if(u.value instanceof UndoInfos.StopDetachOnMoveUndoInfo) {
		final UndoInfos.StopDetachOnMoveUndoInfo stopInfo =
		    (UndoInfos.StopDetachOnMoveUndoInfo)u.value;
		if(stopInfo.getVisualNode() == visualNode)
		    stopCenter = u;
	    }
	    u = u.prev;
	}
	
	if (startCenter == null || stopCenter == null)
	    return;
	
	UndoInfoCollectionItem si = startCenter;
	while (si != stopCenter) {
	    undojournalentries.removeAt( si );
	    si = si.next;
	}
	undojournalentries.removeAt( si );
    }
    
    /**
     * A collection of undo information which marks the actual chunk of
     * undo infos generated while an adjacent edge of the visual node
     * was removed by a visual node remove recursion.
     */
    public final UndoInfoCollection findRecentAdjacentEdgeDelete(
	final VisualNode visualNode) {

	if(undojournalentries.isEmpty())
	    return null;

	UndoInfoCollectionItem startCenter = null;
	UndoInfoCollectionItem stopCenter = null;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if(u == undojournalentries.sentinel)
		break;

	    if(u.value instanceof UndoInfos.StartAdjacentEdgeDeleteUndoInfo) {
		final UndoInfos.StartAdjacentEdgeDeleteUndoInfo startInfo =
		    (UndoInfos.StartAdjacentEdgeDeleteUndoInfo)u.value;
		if(startInfo.getVisualNode() == visualNode)
		    startCenter = u;
	    } else if(u.value instanceof UndoInfos.StopAdjacentEdgeDeleteUndoInfo) {
		final UndoInfos.StopAdjacentEdgeDeleteUndoInfo stopInfo =
		    (UndoInfos.StopAdjacentEdgeDeleteUndoInfo)u.value;
		if(stopInfo.getVisualNode() == visualNode)
		    stopCenter = u;
	    }
	    u = u.prev;
	}

	if (startCenter == null || stopCenter == null)
	    return null;

	final UndoInfoCollection subCollection = new UndoInfoCollection();
	UndoInfoCollectionItem si = startCenter;
	while(si != stopCenter) {
	    subCollection.addLast(si.value);
	    si = si.next;
	}
	subCollection.addLast(si.value);
	return subCollection;
    }

    public final void killRecentAdjacentEdgeDelete(
        final VisualNode visualNode) {

	if(undojournalentries.isEmpty()) {
	    return;
        }

	UndoInfoCollectionItem startCenter = null;
	UndoInfoCollectionItem stopCenter = null;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if(u == undojournalentries.sentinel)
		break;

	    if(u.value instanceof UndoInfos.StartAdjacentEdgeDeleteUndoInfo) {
		final UndoInfos.StartAdjacentEdgeDeleteUndoInfo startInfo =
		    (UndoInfos.StartAdjacentEdgeDeleteUndoInfo)u.value;
		if(startInfo.getVisualNode() == visualNode) {
		    startCenter = u;
		}
	    } else if(u.value instanceof UndoInfos.StopAdjacentEdgeDeleteUndoInfo) {
		final UndoInfos.StopAdjacentEdgeDeleteUndoInfo stopInfo =
		    (UndoInfos.StopAdjacentEdgeDeleteUndoInfo)u.value;
		if(stopInfo.getVisualNode() == visualNode)
		    stopCenter = u;
	    }
	    u = u.prev;
	}

	if (startCenter == null || stopCenter == null)
	    return;

	UndoInfoCollectionItem si = startCenter;
	while (si != stopCenter) {
	    undojournalentries.removeAt( si );
	    si = si.next;
	}
	undojournalentries.removeAt( si );
    }

    /**
     * A collection of undo information which marks the actual chunk of
     * undo infos generated while an edge of the visual node was
     * removed by a visual node remove recursion.
     */
    public final UndoInfoCollection findRecentNodeDeleteEdgeCascade(
        final VisualNode visualNode) {

	if(undojournalentries.isEmpty()) {
	    return null;
        }

	UndoInfoCollectionItem startCenter = null;
	UndoInfoCollectionItem stopCenter = null;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if(u == undojournalentries.sentinel)
		break;

	    if(u.value instanceof UndoInfos.StartVisualNodeDeleteEdgeCascadeUndoInfo) {
		final UndoInfos.StartVisualNodeDeleteEdgeCascadeUndoInfo startInfo =
		    (UndoInfos.StartVisualNodeDeleteEdgeCascadeUndoInfo)u.value;
		if(startInfo.getVisualNode() == visualNode)
		    startCenter = u;
	    } else if(u.value instanceof UndoInfos.StopVisualNodeDeleteEdgeCascadeUndoInfo) {
		final UndoInfos.StopVisualNodeDeleteEdgeCascadeUndoInfo stopInfo =
		    (UndoInfos.StopVisualNodeDeleteEdgeCascadeUndoInfo)u.value;
		if(stopInfo.getVisualNode() == visualNode)
		    stopCenter = u;
	    }
	    u = u.prev;
	}

	if (startCenter == null || stopCenter == null)
	    return null;

	final UndoInfoCollection subCollection = new UndoInfoCollection();
	UndoInfoCollectionItem si = startCenter;
	while(si != stopCenter) {
	    subCollection.addLast(si.value);
	    si = si.next;
	}
	subCollection.addLast(si.value);
	return subCollection;
    }
    
    public final void killRecentNodeDeleteEdgeCascade(
        final VisualNode visualNode) {
	
	if(undojournalentries.isEmpty()) {
	    return;
        }
		
	UndoInfoCollectionItem startCenter = null;
	UndoInfoCollectionItem stopCenter = null;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if(u == undojournalentries.sentinel)
		break;
	    
	    if(u.value instanceof UndoInfos.StartVisualNodeDeleteEdgeCascadeUndoInfo) {
		final UndoInfos.StartVisualNodeDeleteEdgeCascadeUndoInfo startInfo =
		    (UndoInfos.StartVisualNodeDeleteEdgeCascadeUndoInfo)u.value;
		if(startInfo.getVisualNode() == visualNode) {
		    startCenter = u;
		}
	    } else if(u.value instanceof UndoInfos.StopVisualNodeDeleteEdgeCascadeUndoInfo) {
		final UndoInfos.StopVisualNodeDeleteEdgeCascadeUndoInfo stopInfo =
		    (UndoInfos.StopVisualNodeDeleteEdgeCascadeUndoInfo)u.value;
		if(stopInfo.getVisualNode() == visualNode)
		    stopCenter = u;
	    }
	    u = u.prev;
	}
	
	if (startCenter == null || stopCenter == null)
	    return;
	
	UndoInfoCollectionItem si = startCenter;
	while (si != stopCenter) {
	    undojournalentries.removeAt( si );
	    si = si.next;
	}
	undojournalentries.removeAt( si );
    }

    /**
     * A stop undo information which contains the visual node
     * substituting the removed edge in its body.
     */
    public final UndoInfos.StopVisualEdgeSplitUndoInfo findRecentEdgeSplitStop(
	final VisualNode splitNode) {

	if (undojournalentries.isEmpty())
	    return null;

	UndoInfos.StopVisualEdgeSplitUndoInfo res = null;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if (u == undojournalentries.sentinel)
		break;
	
	    // Only the stop marker is searched, and the newest one for this node is returned.
	    if(u.value instanceof UndoInfos.StopVisualEdgeSplitUndoInfo) {
		final UndoInfos.StopVisualEdgeSplitUndoInfo evi =
		    (UndoInfos.StopVisualEdgeSplitUndoInfo)u.value;
		if(evi.getVisualNode() == splitNode) {
		    res = evi;
		    break;
                }
            }

	    u = u.prev;
        }

	return res;
    }
    
    public final void killRecentEdgeSplit(
        final VisualNode splitNode) {

        if (undojournalentries.isEmpty())
            return;

        UndoInfoCollectionItem startCenter = null;
        UndoInfoCollectionItem stopCenter = null;
        UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
        while(true) {
            if (u == undojournalentries.sentinel)
                break;
            
            if(u.value instanceof UndoInfos.StartVisualEdgeSplitUndoInfo) {
                final UndoInfos.StartVisualEdgeSplitUndoInfo startInfo =
                    (UndoInfos.StartVisualEdgeSplitUndoInfo)u.value;
                if(startInfo.getVisualNode() == splitNode)
                    startCenter = u;
            } else if(u.value instanceof UndoInfos.StopVisualEdgeSplitUndoInfo) {
                final UndoInfos.StopVisualEdgeSplitUndoInfo stopInfo =
                    (UndoInfos.StopVisualEdgeSplitUndoInfo)u.value;
                if(stopInfo.getVisualNode() == splitNode)
                    stopCenter = u;
            }
            u = u.prev;
        }
	
        if (startCenter == null || stopCenter == null)
            return;
	
        UndoInfoCollectionItem si = startCenter;
        while (si != stopCenter) {
            undojournalentries.removeAt( si );
            si = si.next;
        }
        undojournalentries.removeAt( si );
    }

    /**
     * Removes a trailing empty start/stop action pair and restores the
     * lost redos in that case. The lost redos are cleared afterwards.
     */
    public void killEmptyActionAndRestoreLostRedos() {
	// With fewer than two entries, the method returns before lostRedo is cleared.
	if (undojournalentries.size() < 2)
	    return;
	
	final UndoInfo uiLast =
            (UndoInfo)undojournalentries.sentinel.prev.value;
	final UndoInfo uiPrevLast =
            (UndoInfo)undojournalentries.sentinel.prev.prev.value;
	
	// Only a start/stop action pair at the very end counts as empty. In that case both markers go
	// and the dropped redos are appended again, oldest first.
	if (uiPrevLast instanceof UndoInfos.StartActionUndoInfo &&
	    uiLast instanceof UndoInfos.StopActionUndoInfo) {
	    // stop action
	    requestKill( uiLast );
	    // start action
	    requestKill( uiPrevLast );
	    
	    // restore redos
	    for (int i = lostRedo.size()-1; i >= 0; --i) {
		UndoInfo ui = (UndoInfo)lostRedo.get(i);
		undojournalentries.addLast(ui);
            }
        }
	
	// remove last redos
	lostRedo.clear();
    }

    /**
     * Removes a trailing empty start/stop drop pair and restores the
     * lost redos in that case. The lost redos are cleared afterwards.
     */
    public void killEmptyDropAndRestoreLostRedos() {
	if (undojournalentries.size() < 2)
	    return;
	
	final UndoInfo uiLast =
	    (UndoInfo)undojournalentries.sentinel.prev.value;
	final UndoInfo uiPrevLast =
	    (UndoInfo)undojournalentries.sentinel.prev.prev.value;

	// This is the same rule as for actions, for a trailing start/stop drop pair.
	if (uiPrevLast instanceof UndoInfos.StartDropUndoInfo &&
	    uiLast instanceof UndoInfos.StopDropUndoInfo) {
	    // stop drop
	    requestKill( uiLast );
	    // start drop
	    requestKill( uiPrevLast );
	    
	    // restore redos
	    for (int i = lostRedo.size()-1; i >= 0; --i) {
		UndoInfo ui = (UndoInfo)lostRedo.get(i);
		undojournalentries.add(ui);
            }
        }
	
	lostRedo.clear();
    }

    /**
     * Remove the recently recorded CombinedUndoInfo if it is a layout
     * that changed no boundaries, coordinates or edge layout infos.
     */
    public void killEmptyLayout() {
	if (undojournalentries.size() < 1)
	    return;

	final UndoInfo uiLast = (UndoInfo)undojournalentries.sentinel.prev.value;
	
	if (!(uiLast instanceof CombinedUndoInfo))
	    return;
	
	final CombinedUndoInfo cinfo = (CombinedUndoInfo)uiLast;
	final Collection cinfos = cinfo.getChildren();
	// The layout group is expected to be merged into one CombinedUndoInfo with at least the two
	// marker children.
	if (cinfos.size() < 2)
	    return;

	// StartGroup and StopGroup part
	final UndoInfo uiStart = cinfo.getChildAt(0);
	final UndoInfo uiStop = cinfo.getChildAt(cinfos.size() - 1);	
	if (!(uiStart instanceof UndoInfos.StartLayoutUndoInfo &&
	      uiStop instanceof UndoInfos.StopLayoutUndoInfo)) {
	    return;
        }

	// it is a layout: compare start and stop now
	boolean isThinkable = true;
	final UndoInfos.StartLayoutUndoInfo start =
            (UndoInfos.StartLayoutUndoInfo)uiStart;
	final UndoInfos.StopLayoutUndoInfo stop =
            (UndoInfos.StopLayoutUndoInfo)uiStop;
	
	// compare boundaries
	final StableHashMap composite2boundary = start.composite2boundary;
	final StableHashMap stopComposite2boundary = stop.composite2boundary;
	// Only keys of the start map are compared. A key missing from the stop map yields null and
	// counts as a change. Keys present only in the stop map are not checked.
	for (Iterator b = composite2boundary.keySet().iterator();
	     b.hasNext() && isThinkable; ) {
	    Object key = b.next();
	    Boundary boundaryInself =
		(Boundary)composite2boundary.get(key);
	    Boundary boundaryOther =
		(Boundary)stopComposite2boundary.get(key);
	    if (boundaryInself == null ||
		boundaryOther == null ||
		!boundaryInself.equals( boundaryOther )) {
		isThinkable = false;
            }
        }

	// compare components
	if (isThinkable) {
	    // compare coordinates
	    final StableHashMap composite2coordinates =
		start.composite2coordinates;
	    final StableHashMap stopComposite2coordinates =
		stop.composite2coordinates;
	    
	    for (Iterator c = composite2coordinates.keySet().iterator();
		 c.hasNext(); ) {

		Object key = c.next();
		Coordinate[] coords1 = (Coordinate[])composite2coordinates.get(key);
		Coordinate[] coords2 = (Coordinate[])stopComposite2coordinates.get(key);
		// The coordinate arrays must have equal length and equal elements at every index.
		if (coords1 == null || coords2 == null ||
		    coords1.length != coords2.length) {
		    isThinkable = false;
		    break;
                }
		
		for (int i = 0; i < coords1.length && isThinkable; ++i) {
		    if (!coords1[i].equals( coords2[i] ))
			isThinkable = false;
                }
            }
        }

	// compare edges
	if (isThinkable) {
	    final HashMap edge2layoutInfo = start.edge2layoutInfo;
	    final HashMap edge2layoutInfo2 = stop.edge2layoutInfo;
	    // As with boundaries, only edges present in the start map are compared.
	    for (Iterator e = edge2layoutInfo.keySet().iterator(); 
		 e.hasNext() && isThinkable; ) {

		Object edge = e.next();
		if (!Comparison.safeEquals(
			edge2layoutInfo.get( edge ),
			edge2layoutInfo2.get( edge ))) {
		    isThinkable = false;
                }
            }
        }
	
	// nothing changed => remove that entry
	if (isThinkable) {
	    // The whole combined layout entry is removed only when no boundary, coordinate or edge
	    // layout info differs.
	    requestKill( cinfo );
        }
    }
    
    /**
     * Removes the recently recorded VisualNodeAddUndoInfo with the equal
     * visual node.
     *
     * @return the removed info or null if nothing was found
     */
    final UndoInfo killRecentVisualNodeAdd(
        final VisualNode visualNode) {

        UndoInfos.VisualNodeAddUndoInfo info = null;
        if (undojournalentries.isEmpty())
            return null;
        
        // entry trails u and is set equal to it after each step, so it always refers to the item
        // being examined.
        UndoInfoCollectionItem entry = undojournalentries.sentinel.prev;
        UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
        while(true) {
            if (u == undojournalentries.sentinel) {
                break;
            }
            
            if (!(u.value instanceof UndoInfos.VisualNodeAddUndoInfo)) {
                // search was not successful
            } else {
                final UndoInfos.VisualNodeAddUndoInfo vninfo =
                    (UndoInfos.VisualNodeAddUndoInfo)u.value;
            
                // success => remove
                if (vninfo.getVisualNode() == visualNode) {
                    info = vninfo;

                    // kill
                    if(recentCursor == entry)
                        recentCursor = recentCursor.prev;
                    undoPointer--;
                    undojournalentries.removeAt( entry );
                    break;
                }
            }

            u = u.prev;
            entry = u;
        }

        // return old info
        return info;
    }

    /**
     * Removes the recently recorded VisualNodeRemoveUndoInfo with the equal
     * visual node.
     *
     * @return the removed info or null if nothing was found
     */
    final UndoInfo killRecentVisualNodeRemove(
	final VisualNode visualNode) {

	UndoInfos.VisualNodeRemoveUndoInfo info = null;
	if (undojournalentries.isEmpty())
	    return null;

	UndoInfoCollectionItem entry = undojournalentries.sentinel.prev;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if (u == undojournalentries.sentinel) {
		break;
            }
			
	    if (!(u.value instanceof UndoInfos.VisualNodeRemoveUndoInfo)) {
		// search was not successful
            } else {
		final UndoInfos.VisualNodeRemoveUndoInfo vninfo =
		    (UndoInfos.VisualNodeRemoveUndoInfo)u.value;
				
		// success => remove
		if (vninfo.getVisualNode() == visualNode) {
		    info = vninfo;

		    // kill information
                    if(recentCursor == entry)
                        recentCursor = recentCursor.prev;
                    undoPointer--;
		    undojournalentries.removeAt( entry );
		    break;
                }
            }

	    u = u.prev;
	    entry = u;
        }

	// return old info
	return info;
    }

    /**
     * Removes the recent RuleChangeUndoInfo pertinent to the given visual
     * graph object if such info is present.
     */
    final UndoInfo killRecentRuleChange(final VisualGraphObject vgo) {
	if(undojournalentries.isEmpty())
	    return null;
	UndoInfoCollectionItem entry = undojournalentries.sentinel.prev;
	UndoInfos.RuleChangeUndoInfo info = null;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if(u == undojournalentries.sentinel) {
		break;
            }
	    if(!(u.value instanceof UndoInfos.RuleChangeUndoInfo)) {
		// search was not successful
            }
	    else {
		final UndoInfos.RuleChangeUndoInfo ruleChangeInfo =
                    (UndoInfos.RuleChangeUndoInfo)u.value;
				
		// success => remove
		if(ruleChangeInfo.getVisualGraphObject() == vgo) {
		    info = ruleChangeInfo;
		    // kill information
		    if(recentCursor == entry)
			recentCursor = recentCursor.prev;
		    undoPointer--;
		    undojournalentries.removeAt(entry);
		    break;
                }
            }
	    u = u.prev;
	    entry = u;
        }
	
	// return old info
	return info;
    }

    /**
     * Removes the recent NodeAddUndoInfo with the equal node if possible.
     *
     * @return the removed info or null if nothing was found
     */
    final UndoInfo killRecentNodeAdd(final Node n) {
        
        UndoInfos.NodeAddUndoInfo info = null;
        if (undojournalentries.isEmpty())
            return null;
        
        UndoInfoCollectionItem entry = undojournalentries.sentinel.prev;
        UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
        while(true) {
            if (u == undojournalentries.sentinel) {
                break;
            }
            
            if (!(u.value instanceof UndoInfos.NodeAddUndoInfo)) {
                // search was not successful
            } else {
                final UndoInfos.NodeAddUndoInfo vninfo =
                    (UndoInfos.NodeAddUndoInfo)u.value;
            
                // success => remove
                if (vninfo.getNode() == n) {
                    info = vninfo;

                    // kill information
                    if(recentCursor == entry)
                        recentCursor = recentCursor.prev;
                    undoPointer--;
                    undojournalentries.removeAt( entry );
                    break;
                }
            }

            u = u.prev;
            entry = u;
        }

        // return old info
        return info;
    }

    /**
     * Removes the recent NodeRemoveUndoInfo with the equal node if possible.
     *
     * @return the removed info or null if nothing was found
     */
    final UndoInfo killRecentNodeRemove(final Node n) {

	UndoInfos.NodeRemoveUndoInfo info = null;
	if (undojournalentries.isEmpty())
            return null;

	UndoInfoCollectionItem entry = undojournalentries.sentinel.prev;
	UndoInfoCollectionItem u = undojournalentries.sentinel.prev;
	while(true) {
	    if (u == undojournalentries.sentinel) {
		break;
            }
			
	    if (!(u.value instanceof UndoInfos.NodeRemoveUndoInfo)) {
		// search was not successful
            } else {
		final UndoInfos.NodeRemoveUndoInfo vninfo =
		    (UndoInfos.NodeRemoveUndoInfo)u.value;
				
		// success => remove
		if (vninfo.getNode() == n) {
		    info = vninfo;
		
                    // kill information
                    if(recentCursor == entry)
                        recentCursor = recentCursor.prev;
                    undoPointer--;
		    undojournalentries.removeAt( entry );
		    break;
                }
            }

	    u = u.prev;
	    entry = u;
        }

	// return old info
	return info;
    }

    /**
     * The lost redos which were remembered via #addUndoInfo are now
     * appended to the journal again and then cleared.
     */
    final void restoreLostRedos() {
	// lostRedo is filled newest first, so walking it backwards re-appends the entries in their
	// original order. For example, dropped entries d, e are stored as [e, d] and come back as d,
	// e.
	for (int i = lostRedo.size()-1; i >= 0; --i) {
	    UndoInfo ui = (UndoInfo)lostRedo.get(i);
	    undojournalentries.addLast(ui);
        }
	lostRedo.clear();
    }
        
    /**
     * The lost redo informations remembered via #addUndoInfo are now
     * discarded.
     */
    public void killLostRedos() {
	lostRedo.clear();
    }

    /**
     * Get the tag of the next redo info, or null if there is no redo entry.
     */
    final Object getNextRedoTag() {
        // hasRedoEntry depends on the undoing and redoing flags, so during a change the check
        // looks one step ahead.
        if( !hasRedoEntry() ) return null;
        final UndoInfo ui =
            (UndoInfo) (undoing ? recentCursor
                        : redoing ? recentCursor.next.next
                        : recentCursor.next).value;
        return ui.getTag();
    }
    
    /**
     * Stored state of the undo journal. This state is a snapshot of all
     * undo/redo entries stored and which undo/redo entry is the current one.
     * The state can be set for the undo journal via
     * {@link UndoJournal#setState}.
     *
     * @see UndoJournal
     */
    final class UndoJournalState
    {
        private final ArrayList entries; 
        private final UndoInfoCollectionItem recentCursor;
        private final int undoPointer;
	
        /**
         * This creates a new undo journal state. This sets the 
         * state from the current undo journal via a snapshot.
         */
        UndoJournalState()
        {
            // The snapshot keeps references to the list items themselves, not copies of the undo
            // infos.
            this.recentCursor = UndoJournal.this.recentCursor;
            this.undoPointer = UndoJournal.this.undoPointer;
            this.entries = new ArrayList( 
                UndoJournal.this.undojournalentries.size() );
            for (Iterator i = UndoJournal.this.undojournalentries.iteratorItem();
		 i.hasNext(); ) {

                this.entries.add( i.next() );
            }
        }

        /**
         * This restores cursor, pointer and entries of the parent undo
         * journal from the snapshot. The items are shallow copied (i. e.
         * same undo info objects as in the snapshot).
         */
        final void apply() {
            // Cursor and pointer are taken over as stored, together with the stored list items, so
            // the cursor refers to one of the restored items.
            UndoJournal.this.recentCursor = this.recentCursor;
	    UndoJournal.this.undoPointer = this.undoPointer;
            UndoJournal.this.undojournalentries.clear();
            UndoJournal.this.undojournalentries.addAllItems( this.entries );
        }

        /**
         * This undoes the parent undo journal down to the pointer of the
         * snapshot and then applies the snapshot.
         */
        final void applyAndUndo() {
	  // Entries are undone one by one until the pointer reaches the snapshot's pointer. If the
	  // snapshot pointer is equal or higher, nothing is undone and the snapshot is only applied.
	  while(UndoJournal.this.undoPointer > this.undoPointer)
	    UndoJournal.this.undo();
	  apply();
	}

        /**
         * Gets the copied list of undo entries in this undo journal
         * state.
         */
        final List getEntries() {
	    // A copy is returned, so callers cannot change the snapshot's list.
	    return new ArrayList( this.entries );
	}
    }
    
    /**
     * This makes a string representation of the indent level.
     */
    static final String makeIndent() {
	return makeIndent(indentLevel);
    }

    /**
     * This makes a string representation of the indent level.
     */
    static final String makeIndent(int level) {
	// The text is two tabs plus level * 3 spaces. For example, level 2 gives two tabs and 6
	// spaces. The buffer size uses indentLevel and is only a starting capacity.
	StringBuffer buf = new StringBuffer(indentLevel*indentCount+2);
	buf.append("\t\t");
	for(int i = 0; i < level * indentCount; i++)
	    buf.append(" ");
	return buf.toString();
    }

    /**
     * Size of an indent level
     */
    static final int indentCount = 3;

    /**
     * Current indent level
     */
    static int indentLevel = 0;

    /**
     * This returns the textual description of this undo journal.
     *
     * @return the textual description of this undo journal
     */
    public String toString() {
	StringBuffer buf = new StringBuffer();
	int i = undojournalentries.size()-1;

	// Entries are listed newest first with their index, and '#' marks the current one. For
	// example, size 3 with pointer 1 prints 2, #1, 0 and then "ptr=1".
	for(Iterator iter = undojournalentries.iteratorBackward();
	    iter.hasNext(); i--) {

	    final UndoInfo ui = (UndoInfo)iter.next();
	    buf.append(undoPointer == i ? '#' : ' ').append(i).append(
		"\t\t").append("[").append(Debug.hashcode(ui)).append(
		    "]  ").append(ui.getDescription()).append(
			"\n");
	}
	buf.append("ptr="+undoPointer);

	return buf.toString();
    }
}
