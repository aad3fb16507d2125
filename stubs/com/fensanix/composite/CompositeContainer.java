/* Stand-in for the absent com.fensanix.composite library: a container of composites (groups, views). */
package com.fensanix.composite;

import com.fensanix.graphics.interaction.InteractionProvider;
import java.util.List;

public interface CompositeContainer extends BaseCompositeContainer, InteractionProvider {
	int getCompositeCount();
	void addComposite(BaseComposite comp);
	void removeComposite(BaseComposite comp);
	void addComposites(List comps);
	void removeComposites(List comps);
	void setComposites(List comps);
	void removeAllComposites();
	BaseCompositeIterator getCompositeIterator();
}
