package com.ralnoro.servlet.beans.mddbtable.commands;

import com.ralnoro.ModelInterface;
import com.ralnoro.collection.AssociationList;

/**
 * A chart that commands act on: they find it by its name, change the levels of its table and
 * switch its variables.
 */
public interface MDChartCommandInterface {
    public String getName();

    public ModelInterface getModelInterface();

    /** Binds a variable role (the key at position 0) to a column (its value), both Integers. */
    public void setVariable(AssociationList indices);
}
