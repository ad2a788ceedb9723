package com.zenvodor.talking_clock.ui.main

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.zenvodor.talking_clock.ui.base.BaseAdActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Hilt-style base of MainActivity: its activity component comes from the application's
 * AppComponent through the ActivityComponentManager; it injects MainActivity and hands out the
 * Hilt view model factory, so view models come from the component's view model map.
 */
abstract class BaseActivity : BaseAdActivity(), GeneratedComponentManager<Any> {

    // Made on first use: the manager needs the activity attached to its application.
    private val componentManager by lazy { ActivityComponentManager(this) }
    /**
     * Stops this instance from being injected a second time.
     */
    private var injected = false

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Injection comes before super.onCreate, so members are set before the base class and any
     * restored fragments use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (!injected) {
            injected = true
            (generatedComponent() as MainActivityInjector).inject(this as MainActivity)
        }
        super.onCreate(savedInstanceState)
    }

    /** Handles the extras that started the screen (a push message's store page). */
    fun setupBaseLayout() = handleIntentExtras()

    /**
     * Wraps the default factory: view models with no Hilt binding fall back to it.
     */
    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())
}
