/*
 * Holds static configuration for filling the element pool: resource paths for rules, styles,
 * geometries and elements, plus the class used to load them. load and loadElementNames build the
 * rule registry, styles, geometries and elements in that order through their services.
 * loadElementNames can first replace the configured paths with those from a locations descriptor
 * found at the element path. Read failures are printed and loading goes on. Nodes are fetched from
 * ElementPool by name and deep-copied, and resolveVisualNodeElement maps arbitrary key objects to
 * those names through entries added by enterKey.
 */
package com.fensanix.graph.element;

import com.fensanix.generic.persistence.BuildException;
import com.fensanix.generic.persistence.ReadException;
import com.fensanix.generic.persistence.XMLParseException;
import com.fensanix.graph.rule.RuleRegistry;
import com.fensanix.graph.view.VisualGraphObject;
import com.fensanix.graph.view.VisualNode;
import com.fensanix.graph.view.geometry.GraphGeometryService;
import com.fensanix.graph.view.style.GraphStyleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ElementPoolManager {

	/**
	 * Passed to every resource loader; it stays null until setLoadClass is called.
	 */
	private static Class loadClass = null;
	private static String geometryPaths[] = {};
	private static String stylePaths[] = {};
	private static String elementPath = "";
	private static String[] rulePaths = {};
	private static RuleRegistry ruleRegistry;
	/**
	 * Maps caller-supplied key objects to element pool names; filled only by enterKey.
	 */
	private static HashMap elementKeys = new HashMap();
	
	private ElementPoolManager() { }		

	public static void load() {
		// Same loading order as in loadElementNames.
		loadRuleRegistry();
		loadStyles();
		loadGeometries();
		loadElements();
	}

	public static void setGeometryPaths(final String[] paths) {
		ElementPoolManager.geometryPaths = paths;
	}

	public static void setStylePaths(final String[] paths) {
		ElementPoolManager.stylePaths = paths;
	}

	public static void setElementPath(final String path) {
		ElementPoolManager.elementPath = path;
	}

	public static void setRulePaths(final String[] paths) {
		ElementPoolManager.rulePaths = paths;
	}

	public static void setLoadClass(final Class cls) {
		ElementPoolManager.loadClass = cls;
	}
	
	public static boolean hasLocations() {
		// A null or empty element path, or any read, build or parse failure while checking it,
		// counts as having no locations.
		if (null == elementPath || elementPath.length() == 0) return false;
		boolean hasStyles = false;
		try {
			hasStyles = ElementService.checkLocationsTag(elementPath);
		} catch (ReadException e) {
			hasStyles = false;
		} catch (BuildException e) {
			hasStyles = false;
		} catch (XMLParseException e) {
			hasStyles = false;
		}
		return hasStyles;
	}

	static void loadGeometries() {
		try {
			for (int i = 0; i < geometryPaths.length; i++) {
				GraphGeometryService.loadGeometriesFromResource(geometryPaths[i], loadClass);
			}
		} catch (ReadException e) {
			e.printStackTrace();			
		}
	}

	static void loadStyles() {
		try {
			for (int i = 0; i < stylePaths.length; i++) {
				GraphStyleService.loadStylesFromResource(stylePaths[i], loadClass);
			}
		} catch (ReadException e) {
			e.printStackTrace();			
		}
	}

	public static final List loadElementNames() {
		List names = new ArrayList() {
			public boolean add(Object arg0) {
				if (indexOf(arg0) >= 0) {
					// duplicates are added anyway
				}
				return super.add(arg0);
			}
		};

		if (hasLocations()) {
			ElementService.Locations locations = null;
			try {
				// If the descriptor fails to load, locations stays null and the previously
				// configured paths are kept.
				locations = ElementService.getLocations(elementPath);
			} catch (BuildException e) {
			    e.printStackTrace();
			} catch (ReadException e) {
			    e.printStackTrace();
			} catch (XMLParseException e) {
			    e.printStackTrace();
			}
			if (null != locations) {
				// Geometry and style paths are always replaced, but rule paths are kept unless the
				// descriptor lists at least one.
				setGeometryPaths(locations.getGeometryURLs());
				setStylePaths(locations.getStyleURLs());
				if (null != locations.getRuleURLs() && locations.getRuleURLs().length > 0) {
				    setRulePaths(locations.getRuleURLs());
				}
			}
		}
		loadRuleRegistry();
		loadStyles();
		loadGeometries();
		
		try {
			// The names list is handed to the element loader so the element names can be collected
			// and returned.
			ElementService.loadElementsFromResource(elementPath, loadClass, names);
		} catch (ReadException e) {
			e.printStackTrace();			
		}
		return names;	
	}
	
	static void loadElements() {
		try {
			ElementService.loadElementsFromResource(elementPath, loadClass);
		} catch (ReadException e) {
			e.printStackTrace();			
		}
	}

	static VisualNode getOriginalVisualNodeElement(String key) {
		VisualGraphObject e = ElementPool.get(key);
		// A missing key yields null, which also fails this instanceof test, so unknown names raise
		// IllegalArgumentException too.
		if (!(e instanceof VisualNode)) {
			throw new IllegalArgumentException("No Node in ElementPool: " + key);
		}
		return (VisualNode) e;
	}

	static VisualNode getVisualNodeElement(String key) {
        // Returns a deep copy so callers can change the node without altering the pooled template.
        return (VisualNode) getOriginalVisualNodeElement(key).deepCopy();
	}

	public static VisualNode resolveVisualNodeElement(Object activityType) {
    // An unregistered activityType gives a null key, and the pool lookup then normally fails with
    // the "No Node in ElementPool" exception.
    String activityTypekey = (String)elementKeys.get(activityType);
    VisualNode base = getVisualNodeElement(activityTypekey);
    if(null == base) {
        throw new IllegalArgumentException("Not valid ActivityType: " + activityType);
    }
    return base;
}

	public static void enterKey(Object key, String value) {
    elementKeys.put(key, value);
  }
	
	static void loadRuleRegistry() {
        // Reset first so that empty rule paths leave no registry from an earlier load; each path
        // then adds its rules to the registry returned by the previous call, starting from null.
        ruleRegistry = null;
        if (null == rulePaths || rulePaths.length == 0) return;
		try {
			for (int i = 0; i < rulePaths.length; i++) {
			    ruleRegistry = RuleRegistry.addRulesFromResource(ruleRegistry, rulePaths[i], loadClass);			    
			}
		} catch (ReadException e) {
			e.printStackTrace();			
		}
	}

	public static RuleRegistry getRuleRegistry() {
	    return ruleRegistry;
	}
	
	public static String[] getGeometryURLs() {
		// Returns the stored array itself rather than a copy.
		return geometryPaths;
	}
	
	public static String[] getStyleURLs() {
		return stylePaths;
	}
	
}
