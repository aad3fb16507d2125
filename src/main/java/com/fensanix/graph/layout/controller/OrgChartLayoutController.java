/*
 * Sets up org-chart layout for a graph view and reads and writes the per-object layout attributes
 * that steer it. init registers an OrgChartLayout under the "_OrgChart" context and a
 * DefaultEdgeLayout under "_EdgeLayout", then seeds the default node attributes. Before each run,
 * onBeginLayout puts every visual object in the container into the node context. The accessor
 * pairs translate between int codes or booleans and the string or Boolean values kept in the
 * "Arrangement", "Edge Type" and "Pinned" attributes. Each setter first installs a default
 * attribute set on an object that has none, then changes one entry.
 */
package com.fensanix.graph.layout.controller;

import com.fensanix.generic.attribute.Attribute;
import com.fensanix.generic.attribute.AttributeSet;
import com.fensanix.generic.attribute.IllegalValueException;
import com.fensanix.generic.constraint.ConstraintViolationException;
import com.fensanix.generic.util.metric.MetricExpression;
import com.fensanix.graph.layout.EdgeLayout;
import com.fensanix.graph.layout.Layoutable;
import com.fensanix.graph.layout.LayoutableEdge;
import com.fensanix.graph.layout.LayoutableNode;
import com.fensanix.graph.layout.NodeLayout;
import com.fensanix.graph.layout.edge.DefaultEdgeLayout;
import com.fensanix.graph.layout.orgchart.OrgChartLayout;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualGraphObjectContainer;

import java.util.Iterator;

public class OrgChartLayoutController extends LayoutController
{
    /**
     * Arrangement codes 1 to 7 match one-to-one the "Arrangement" strings handled by
     * getNodeArrangement and setNodeArrangement; 0 is never a constant here and is only returned
     * when no string is recognised.
     */
    public static final int BALANCE_CENTER = 1;
    public static final int BALANCE_LEFT = 2;
    public static final int BALANCE_RIGHT = 3;

    public static final int LIST_LEFT = 4;
    public static final int LIST_RIGHT = 5;
    public static final int LIST_DOUBLE = 6;

    public static final int STAFF = 7;

    protected void init()
    {
        // The context names are set before anything is registered, because addLayoutContext and
        // the setLayoutAttribute calls below are keyed on them.
        nodeLayoutContext = "_OrgChart";
        edgeLayoutContext = "_EdgeLayout";
        NodeLayout orgChartNodeLayout = new OrgChartLayout();
        super.registerLayout(orgChartNodeLayout);
        super.addLayoutContext( orgChartNodeLayout.getName(), nodeLayoutContext );

        EdgeLayout orgChartEdgeLayout = new DefaultEdgeLayout();
        super.registerLayout(orgChartEdgeLayout);
        super.addLayoutContext( orgChartEdgeLayout.getName(), edgeLayoutContext );

        // Defaults for new nodes: both distances are 1.5 as metric expressions, and the
        // arrangement is "Balanced center", which is also what setNodeArrangement writes for
        // unknown codes.
        super.setLayoutAttribute(nodeLayoutContext, "Vertical Distance", new MetricExpression(1.5, 0));
        super.setLayoutAttribute(nodeLayoutContext, "Horizontal Distance", new MetricExpression(1.5, 0));
        super.setLayoutAttribute(nodeLayoutContext, "Arrangement", "Balanced center");
        super.setLayoutAttribute(nodeLayoutContext, "Vertical Distance", new MetricExpression(1.5, 0));

        // Edges are laid out dynamically as the graph changes, while node placement is left to an
        // explicit layout run.
        enableDynamicEdgeLayout(true);
        enableDynamicNodeLayout(false);
    }

    protected void onBeginLayout()
    {
        Iterator visualGraphObjectIterator;
        VisualGraphObject visualGraphObject;

        // Base setup runs first; then every object is tagged with "_OrgChart", so objects that
        // were given another context, such as "_SwimlaneLayout" from the swim lane flattener, are
        // put back under this controller's node layout.
        super.onBeginLayout();
        visualGraphObjectIterator = getVisualGraphObjectContainer().getVisualGraphObjects();
        while(visualGraphObjectIterator.hasNext())
        {
            visualGraphObject = (VisualGraphObject) visualGraphObjectIterator.next();
            visualGraphObject.setNodeLayoutContext(nodeLayoutContext);
        }
    }

    /**
     * Compares the attribute value's text case-sensitively with each known string. A missing
     * attribute set, a missing "Arrangement" attribute, a null value or any other text gives 0.
     * For example, "List right" gives 5, while "list right" gives 0.
     */
    public int getNodeArrangement(Layoutable layoutable)
    {
        AttributeSet layoutAttributes;
        Attribute layoutAttribute;
        Object attributeValue;
        String arrangement;

        layoutAttributes = layoutable.getLayoutAttributeSet();
        if (layoutAttributes != null)
        {
            layoutAttribute = (Attribute) layoutAttributes.get("Arrangement");
            if (layoutAttribute != null)
            {
                attributeValue = layoutAttribute.getValue();
                if (attributeValue != null)
                {
                    arrangement = attributeValue.toString();
                    if (arrangement.equals("Balanced left"))
                    {
                        return OrgChartLayoutController.BALANCE_LEFT;
                    }
                    if (arrangement.equals("Balanced right"))
                    {
                        return OrgChartLayoutController.BALANCE_RIGHT;
                    }
                    if (arrangement.equals("Balanced center"))
                    {
                        return OrgChartLayoutController.BALANCE_CENTER;
                    }
                    if (arrangement.equals("List left"))
                    {
                        return OrgChartLayoutController.LIST_LEFT;
                    }
                    if (arrangement.equals("List right"))
                    {
                        return OrgChartLayoutController.LIST_RIGHT;
                    }
                    if (arrangement.equals("List double"))
                    {
                        return OrgChartLayoutController.LIST_DOUBLE;
                    }
                    if (arrangement.equals("Staff Element"))
                    {
                        return OrgChartLayoutController.STAFF;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Any code outside 2 to 7, including BALANCE_CENTER and 0, is written as "Balanced center". So
     * setNodeArrangement(x, 0) followed by getNodeArrangement(x) returns 1.
     */
    public void setNodeArrangement(Layoutable layoutable, int arrangement)
    {
        String arrangementString;
        AttributeSet layoutAttributes;
        Attribute layoutAttribute;

        switch(arrangement)
        {
            case OrgChartLayoutController.BALANCE_LEFT:
                arrangementString = "Balanced left";
                break;
            case OrgChartLayoutController.BALANCE_RIGHT:
                arrangementString = "Balanced right";
                break;
            case OrgChartLayoutController.LIST_LEFT:
                arrangementString = "List left";
                break;
            case OrgChartLayoutController.LIST_RIGHT:
                arrangementString = "List right";
                break;
            case OrgChartLayoutController.LIST_DOUBLE:
                arrangementString = "List double";
                break;
            case OrgChartLayoutController.STAFF:
                arrangementString = "Staff Element";
                break;
            default:
                arrangementString = "Balanced center";
                break;
        }

        // If setValue rejects the string or a constraint fails, the exception is caught and the
        // method returns without telling the caller.
        try
        {
            // An object without attributes first receives the node context's default set, which
            // supplies the "Arrangement" entry that is changed next.
            layoutAttributes = layoutable.getLayoutAttributeSet();
            if (layoutAttributes == null)
            {
                layoutAttributes = super.getNodeDefaultLayoutAttributes(nodeLayoutContext);
                layoutable.setLayoutAttributes(layoutAttributes);
            }
            layoutAttribute = (Attribute) layoutAttributes.get("Arrangement");
            layoutAttribute.setValue(arrangementString);
            // The modified set is handed back to the object through setLayoutAttributes after
            // setValue.
            layoutable.setLayoutAttributes(layoutAttributes);
        }
        catch (IllegalValueException e)
        {

        }
        catch (ConstraintViolationException e)
        {

        }
    }


    /**
     * Returns true only when the "Edge Type" value's text is exactly "Connector". A missing set,
     * attribute or value, "Association" or any other text gives false.
     */
    public boolean isConnector(LayoutableEdge layoutableEdge)
    {
        AttributeSet layoutAttributes;
        Attribute layoutAttribute;
        Object attributeValue;
        String connectorString;

        layoutAttributes = layoutableEdge.getLayoutAttributeSet();
        if (layoutAttributes != null)
        {
            layoutAttribute = (Attribute) layoutAttributes.get("Edge Type");
            if (layoutAttribute != null)
            {
                attributeValue = layoutAttribute.getValue();
                if (attributeValue != null)
                {
                    connectorString = attributeValue.toString();

                    if (connectorString.equals("Connector"))
                    {
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Writes "Connector" for true and "Association" for false into "Edge Type". An edge without
     * attributes first gets a default edge attribute set from the controller. Exceptions from
     * setValue end the method silently.
     */
    public void setConnector(LayoutableEdge layoutableEdge, boolean connector)
    {
        AttributeSet layoutAttributes;
        Attribute layoutAttribute;

        try
        {
            layoutAttributes = layoutableEdge.getLayoutAttributeSet();
            if (layoutAttributes == null)
            {
                layoutAttributes = super.getEdgeDefaultLayoutAttributes(nodeLayoutContext);
                layoutableEdge.setLayoutAttributes(layoutAttributes);
            }

            layoutAttribute = (Attribute) layoutAttributes.get("Edge Type");

            if (connector)
            {
                layoutAttribute.setValue("Connector");
            }
            else
            {
                layoutAttribute.setValue("Association");
            }

            layoutableEdge.setLayoutAttributes(layoutAttributes);
        }
        catch (IllegalValueException e)
        {

        }
        catch (ConstraintViolationException e)
        {

        }
    }

    /**
     * Stores Boolean.TRUE or Boolean.FALSE as the "Pinned" value. A node without attributes first
     * gets the node context defaults, and failures from setValue end the method silently.
     */
    public void setNodePinned(LayoutableNode layoutableNode, boolean pinned)
    {
        AttributeSet layoutAttributes;
        Attribute layoutAttribute;

        try
        {
            layoutAttributes = layoutableNode.getLayoutAttributeSet();
            if (layoutAttributes == null)
            {
                layoutAttributes = super.getNodeDefaultLayoutAttributes(nodeLayoutContext);
                layoutableNode.setLayoutAttributes(layoutAttributes);
            }

            layoutAttribute = (Attribute) layoutAttributes.get("Pinned");

            if (pinned)
            {
                layoutAttribute.setValue(Boolean.TRUE);
            }
            else
            {
                layoutAttribute.setValue(Boolean.FALSE);
            }

            layoutableNode.setLayoutAttributes(layoutAttributes);

        }
        catch (IllegalValueException e)
        {

        }
        catch (ConstraintViolationException e)
        {

        }
    }

    /**
     * Compares the value's text with "true", so both Boolean.TRUE and the string "true" count as
     * pinned. "TRUE", any other value, or an absent set or attribute count as unpinned.
     */
    public boolean getNodePinned(LayoutableNode layoutableNode)
    {
        AttributeSet layoutAttributes;
        Attribute layoutAttribute;
        Object attributeValue;
        String pinnedString;

        layoutAttributes = layoutableNode.getLayoutAttributeSet();
        if (layoutAttributes != null)
        {
            layoutAttribute = (Attribute) layoutAttributes.get("Pinned");
            if (layoutAttribute != null)
            {

                attributeValue = layoutAttribute.getValue();
                if (attributeValue != null)
                {
                    pinnedString = attributeValue.toString();

                    if (pinnedString.equals("true"))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The copy takes the given container and this controller's context names.
     */
    public LayoutController deepCopy(VisualGraphObjectContainer visualGraphView)
    {
        LayoutController layoutController = new OrgChartLayoutController();
        layoutController.setVisualGraphObjectContainer(visualGraphView);
        layoutController.nodeLayoutContext = nodeLayoutContext;
        layoutController.edgeLayoutContext = edgeLayoutContext;
        return layoutController;
    }
}
