package com.fensanix.graph.defaultview;

import com.fensanix.generic.util.Debug;
import com.fensanix.graph.rule.GraphRule;
import com.fensanix.graph.view.VisualGraph;

/**
 * Serves as super class for all UndoInfo implementations. 
 * Implements general/basic members/methods, in particular those taking care of
 * the case that the accompanied operation/step has not been executed
 * (therefore rendering undo impossible).
 * 
 */
abstract class AbstractUndoInfo implements UndoInfo
{

    // the undojournal owning this undoinfo
    final UndoJournal undojournal;
    // type code of the undo info
    private final int type;
    // this flag is used to determine when an undo operation shall not be possible
    // because the operation that caused this undo step to be created has not been
    // executed (set by postChange)
    private boolean valid;
    // this flag indicates whether an undo operation has successfully been executed
    // on the associated undo step previously
    private boolean undone;

    // when not undoable, disable any graph rules
    // saved state
    private Object[] savedAcceptLooseObjects;
    
    //Optional tag
	private Object tag;
	
	/**
	 * The combined step this step belongs to. It stays null until setCombinedUndoInfo is called.
	 */
	private CombinedUndoInfo combinedUndoInfo;

    /*
     * Constructs a new AbstractUndoInfo instance.
     * @param undojournal underlying undo journal
     * @param type type of the undo info
     */
    public AbstractUndoInfo(UndoJournal undojournal, int type)
    {
        this.undojournal = undojournal;
        this.type = type;

        // Starts out invalid, so redo is refused until postChange confirms that the recorded
        // operation ran.
        valid = false;
    }

    public final int getType()
    {
        return type;
    }


	public final void setTag(Object tag) {
		this.tag = tag;
	}

	public final Object getTag() {
		return tag;
	}

    /**
     * Returns an identification string for the type of this UndoInfo instance.
     * @return the identification string
     */
    public String getDescription()
    {
        // Codes are grouped by range: 1 to 7 are composite and attribute steps, 10 to 17 are model
        // or visual adds and removes, and 20 to 23 are visual changes. From 50 to 91 they come in
        // start/stop pairs, with the even code for start and the next odd code for stop (60 and
        // 61, for example). Codes from 100 up are fold, layout, combined and custom steps. Any
        // unknown code yields "nil". The labels are padded to one width so the tag hashes line up.
        switch (type) {
            case 1:
                return "composite                   tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 2:
                return "compositeline               tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 3:
                return "composite orderchange       tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 4:
                return "compositegroup foldstate    tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 5:
                return "compositegroup sizeadjusted tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 6:
                return "attribute change            tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 7:
                return "attribute change (lc)       tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 10:
                return "node added                  tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 11:
                return "node removed                tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 12:
                return "edge added                  tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 13:
                return "edge removed                tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 14:
                return "visualnode added            tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 15:
                return "visualnode removed          tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 16:
                return "visualedge added            tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 17:
                return "visualedge removed          tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 20:
                return "visualedge split            tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 21:
                return "visualnode drop             tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 22:
                return "visualport change           tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 23:
                return "rule change                 tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 50:
                return "start action                tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 51:
                return "stop action                 tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 52:
                return "start drop                  tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 53:
                return "stop drop                   tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 54:
                return "start layout                tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 55:
                return "stop layout                 tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 56:
                return "start generic tag           tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 57:
                return "stop generic tag            tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 60:
                return "start detach-on-move        tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 61:
                return "stop detach-on-move         tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 70:
                return "start adjacent-edge-delete  tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 71:
                return "stop adjacent-edge-delete   tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 80:
                return "start visualedgesplit       tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 81:
                return "stop visualedgesplit        tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 90:
                return "start nodedeleteedgecascade tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 91:
                return "stop nodedeleteedgecascade  tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 100:
                return "fold selection              tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 101:
                return "unfold selection            tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 110:
                return "toggle layout direction     tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 111:
                return "node layout context change  tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-1$
            case 112:
                return "edge layout context change  tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-1$
            case 120:
                return "combined                    tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            case 121:
                return "custom                      tag=" + Debug.hashcode(tag)+"  ";//$NON-NLS-2$
            default:
                return "nil"; //$NON-NLS-1$
        }
    }
    
    public final boolean isValid()
    {
        return valid;
    }

    /**
     * Subclasses that override this must call super.postChange(), or redo keeps throwing.
     */
    public void postChange()
    {
        valid = true;
    }

    /**
     * The base version only records that an undo happened, which redo requires. Overriding
     * subclasses must call super.undo().
     */
    public void undo() throws UndoImpossibleException
    {
        undone = true;
    }

    /**
     * The base version performs no redo. It only enforces that an undo happened earlier and that
     * postChange was invoked, and both failures give the same message.
     */
    public void redo() throws UndoImpossibleException
    {
        if (!undone)
        {
            throw new UndoImpossibleException("cannot redo, step not undone in the past or postChange() not invoked."); //$NON-NLS-1$
        }
        if (!valid)
        {
            throw new UndoImpossibleException("cannot redo, step not undone in the past or postChange() not invoked."); //$NON-NLS-1$
        }
    }

    /**
     * Temporarily disables any graph rules (e.g. hierarchy rule).
     * This is useful while executing an undo operation because rules may
     * generate additional graph model or visual model actions when target
     * graph model or visual model structure is (temporarily) inconsistent.
     * @param graph graph
     */
    public void disableGraphRule(VisualGraph graph)
    {
        // Without a rule registry nothing is saved, and enableGraphRule then does nothing either.
        if (graph.getRuleRegistry() != null)
        {
            GraphRule rule = graph.getRuleRegistry().getGraphRule();
            // The previous setting is boxed into a one-element array, and a null array means
            // nothing is saved.
            savedAcceptLooseObjects = new Object[] { rule.isAcceptLooseObjects() ? Boolean.TRUE : Boolean.FALSE };
            // Accepting loose objects keeps the rule from adding actions while the graph is
            // temporarily inconsistent.
            rule.setAcceptLooseObjects(true);
        }
    }

    /**
     * Restores any disabled graph rule.
     * @param graph graph
     */
    public void enableGraphRule(VisualGraph graph)
    {
        if (graph.getRuleRegistry() != null)
        {
            GraphRule rule = graph.getRuleRegistry().getGraphRule();
            // Calls must pair with an earlier disableGraphRule on the same graph. With a registry
            // present but nothing saved, this throws a NullPointerException. Pairs do not nest,
            // because a second disable overwrites the saved value with true.
            rule.setAcceptLooseObjects(((Boolean) savedAcceptLooseObjects[0]).booleanValue());
            // Cleared so that a second enable without a new disable fails instead of restoring an
            // old value.
            savedAcceptLooseObjects = null;
        }
    }

	public void setCombinedUndoInfo(
		CombinedUndoInfo combinedUndoInfo,
		int index) {
		this.combinedUndoInfo=combinedUndoInfo;
	}
	
	public CombinedUndoInfo getCombinedUndoInfo(){
		return this.combinedUndoInfo;
	}
}
