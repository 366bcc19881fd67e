/*
 * Wraps ArrayList so that a set of ListChange listeners hears about successful edits and about the
 * list being marked complete. Each add or remove override calls the superclass first and notifies
 * only when that call reports a change. The clear override instead notifies before emptying.
 * Default ListChange methods route every specific event to onChange and onSizeSmall, so a listener
 * may override just those two.
 */
package com.elmemex.cleaning.utils

import kotlin.properties.Delegates

class MyArrayList<T> : ArrayList<T>() {

    interface ListChange<T> {
        fun onComplete() {}
        fun onChange() {}
        fun onSizeSmall() {}
        fun onClear() {
            onSizeSmall()
            onChange()
        }
        fun onAdd(element: T) {
            onChange()
        }
        fun onAddAll(elements: Collection<T>) {
            onChange()
        }
        fun onRemove(element: T) {
            onChange()
            onSizeSmall()
        }
        fun onRemoveAll(elements: Collection<T>) {
            onChange()
            onSizeSmall()
        }
    }

    /**
     * A HashSet, so a listener registered twice is held once; it is created on first access.
     */
    val listChanges by lazy { HashSet<ListChange<T>>() }

    // Listeners are told once the list has been marked complete
    var isComplete: Boolean by Delegates.observable(false) { _, _, newValue ->
        if (newValue) {
            // The callback runs on every assignment, so setting it to true twice calls onComplete
            // twice.
            listChanges.forEach { it.onComplete() }
        }
    }

    override val size: Int
        get() = super.size

    override fun removeAt(index: Int) = super.removeAt(index)

    override fun add(element: T) = super.add(element).also {
        if (it) {
            listChanges.forEach { it.onAdd(element) }
        }
    }

    override fun remove(element: T) = super.remove(element).also {
        if (it) {
            listChanges.forEach { it.onRemove(element) }
        }
    }

    override fun addAll(elements: Collection<T>) = super.addAll(elements).also {
        if (it) {
            listChanges.forEach { it.onAddAll(elements) }
        }
    }

    override fun removeAll(elements: Collection<T>) = super.removeAll(elements).also {
        if (it) {
            listChanges.forEach { it.onRemoveAll(elements) }
        }
    }

    override fun clear() {
        // This runs even when the list is already empty, and listeners still see the old contents.
        listChanges.forEach { it.onClear() }
        super.clear()
    }
}
