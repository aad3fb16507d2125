/*
 * Holds four instance options: whether loops are allowed, whether ports are enabled, a port
 * highlight mode and a tolerance. It also provides static helpers that map the highlight-mode and
 * edge-insert-mode codes to and from fixed text. The highlight-mode strings are the same three
 * that the cached constraint accepts, so a value passing the constraint converts back to a mode
 * through string2highlightMode.
 */
package com.fensanix.graph.view;

import com.fensanix.generic.constraint.Constraint;
import com.fensanix.generic.constraint.ConstraintParser;
import com.fensanix.generic.constraint.ConstraintParserException;
import com.fensanix.generic.util.Debug;
import com.fensanix.generic.util.InvalidArgumentException;

import java.io.Serializable;

/**
 * Contains settings values that affect the interaction with the visual graph.
 */
public final class InteractionSettings implements Serializable
{

  /**
   * Highlight-mode codes 1 to 3; each one maps to a single fixed string in both directions.
   */
  public static final int HIGHLIGHTMODE_HITPORT_ONLY = 1;
  public static final int HIGHLIGHTMODE_PORTS_NEARBY_NODE = 2;
  public static final int HIGHLIGHTMODE_ALLPORTS = 3;

  /**
   * Edge-insert codes 1 to 3; no field here holds one, so they are used only by the two conversion
   * helpers.
   */
  public static final int EDGEINSERTMODE_DISABLED = 1; // edges may not be inserted
  public static final int EDGEINSERTMODE_EXACT = 2;

  /**
   * Automatically inserted in the middle
   */
  public static final int EDGEINSERTMODE_AUTOCENTER = 3;

  private boolean allowLoops = true;
  private boolean portsEnabled = true;

  // helper settings
  private int highlightMode = HIGHLIGHTMODE_PORTS_NEARBY_NODE;
  /**
   * Default tolerance; the setter accepts any int without a range check.
   */
  private int portHighlightTolerance = 5000;

  /**
   * Static, so it is shared by all instances and not part of serialized state; it is filled on
   * first use by getHighlightModeConstraint.
   */
  private static Constraint highlightModeConstraint;

  public InteractionSettings()
  {
  }

  /**
   * Copies all four instance fields; the static constraint is shared rather than copied.
   */
  public InteractionSettings(InteractionSettings src)
  {
    allowLoops = src.allowLoops;
    portsEnabled = src.portsEnabled;
    highlightMode = src.highlightMode;
    portHighlightTolerance = src.portHighlightTolerance;
  }

  /**
   * An unknown highlight mode is printed as null, because highlightMode2String returns null for
   * it.
   */
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("InteractionSettings ").append(Debug.hashcode(this)).append(
        " {\n");
    buf.append("  allowLoops=").append(allowLoops).append("\n");
    buf.append("  portsEnabled=").append(portsEnabled).append("\n");
    buf.append("  highlightMode=").append(highlightMode2String(highlightMode)).
        append("\n");
    buf.append("}\n");
    return buf.toString();
  }

  public boolean isAllowLoops()
  {
    return allowLoops;
  }

  public void setAllowLoops(boolean allowLoops)
  {
    this.allowLoops = allowLoops;
  }

  public boolean isPortsEnabled()
  {
    return portsEnabled;
  }

  public void setPortsEnabled(boolean portsEnabled)
  {
    this.portsEnabled = portsEnabled;
  }

  public int getHighlightMode()
  {
    return highlightMode;
  }

  public void setHighlightMode(int highlightMode)
  {
    this.highlightMode = highlightMode;
  }

  public int getPortHighlightTolerance()
  {
    return portHighlightTolerance;
  }

  public void setPortHighlightTolerance(int portHighlightTolerance)
  {
    this.portHighlightTolerance = portHighlightTolerance;
  }

  /**
   * Returns null for any code other than 1, 2 or 3.
   */
  public static final String highlightMode2String(int mode)
  {
    switch (mode)
    {
      case HIGHLIGHTMODE_HITPORT_ONLY:
        return "highlight hitport only";
      case HIGHLIGHTMODE_PORTS_NEARBY_NODE:
        return "highlight nearby ports only";
      case HIGHLIGHTMODE_ALLPORTS:
        return "highlight all ports";
    }
    return null;
  }

  /**
   * Prefixes "highlight " when that word appears nowhere in s, so "all ports" becomes "highlight
   * all ports" and yields 3. Unmatched text yields -1, and a null s throws NullPointerException.
   */
  public static final int string2highlightMode(String s)
  {
    if (s.indexOf("highlight") == -1)
      s = "highlight ".concat(s);

    if (s.equals("highlight hitport only"))
    {
      return HIGHLIGHTMODE_HITPORT_ONLY;
    }
    else if (s.equals("highlight nearby ports only"))
    {
      return HIGHLIGHTMODE_PORTS_NEARBY_NODE;
    }
    else if (s.equals("highlight all ports"))
    {
      return HIGHLIGHTMODE_ALLPORTS;
    }
    return -1;
  }

  /**
   * Unlike highlightMode2String, an unknown code throws InvalidArgumentException instead of
   * returning null.
   */
  public static final String edgeinsertMode2String(int mode)
  {
    switch (mode)
    {
      case EDGEINSERTMODE_DISABLED:
        return "edge insert disabled";
      case EDGEINSERTMODE_EXACT:
        return "edge insert exact position";
      case EDGEINSERTMODE_AUTOCENTER:
        return "edge insert automatic center";
    }
    throw new InvalidArgumentException("unknown edge-insert mode specified.");
  }

  /**
   * Needs the full string, because no prefix is added; anything else yields -1.
   */
  public static final int string2edgeinsertMode(String s)
  {
    if (s.equals("edge insert disabled"))
    {
      return EDGEINSERTMODE_DISABLED;
    }
    else if (s.equals("edge insert exact position"))
    {
      return EDGEINSERTMODE_EXACT;
    }
    else if (s.equals("edge insert automatic center"))
    {
      return EDGEINSERTMODE_AUTOCENTER;
    }
    return -1;
  }

  /**
   * Parses the constraint on the first call and caches it in the static field. If parsing throws,
   * the field stays null, null is returned, and the next call tries again.
   */
  public static Constraint getHighlightModeConstraint()
  {
    if (highlightModeConstraint == null)
    {
      ConstraintParser cp = new ConstraintParser();
      try
      {
        highlightModeConstraint = cp.parse(
            "value in ('highlight all ports' | " +
            "'highlight nearby ports only' | " +
            "'highlight hitport only')");
      }
      catch (ConstraintParserException cpx)
      {
      }
    }

    return highlightModeConstraint;
  }

}
