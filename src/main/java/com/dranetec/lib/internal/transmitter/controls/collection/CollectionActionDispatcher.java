/*
 * Adapts a CollectionControl to the rule engine's ActionDispatcher: fire hands back the exact
 * instance given to the constructor, so a matching Rule returns that control.
 */
package com.dranetec.lib.internal.transmitter.controls.collection;

import com.dranetec.lib.internal.transmitter.controls.ruleengine.ActionDispatcher;

public class CollectionActionDispatcher implements ActionDispatcher {

    CollectionControl collectionControl;

    public CollectionActionDispatcher(CollectionControl collectionControl) {
        this.collectionControl = collectionControl;
    }

    @Override
    public CollectionControl fire() {
        return collectionControl;
    }
}
