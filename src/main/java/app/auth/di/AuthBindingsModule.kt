/*
 * Dagger module that declares no bindings and so adds nothing to the graph.
 */
package app.auth.di

import dagger.Module

@Module
abstract class AuthBindingsModule {
}
