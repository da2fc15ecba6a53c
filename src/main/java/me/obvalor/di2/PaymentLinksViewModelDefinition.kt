package me.obvalor.di2

import androidx.lifecycle.ViewModel
import me.obvalor.card.ui.paymentLinks.PaymentLinksViewModel

object PaymentLinksViewModelDefinition :
    Function2<k.a.c.l.a, k.a.c.i.a, ViewModel> {
    override fun invoke(p1: k.a.c.l.a, p2: k.a.c.i.a): ViewModel {
        // Builds the view model reflectively from its first public constructor,
        // resolving the arguments from the scope and timing each step in debug mode.
        val kClass = PaymentLinksViewModel::class
        if (p1.l().d().e() == k.a.c.g.b.DEBUG) {
            p1.l().d().b("!- creating class:" + k.a.f.a.a(kClass))
        }
        // Java's constructors returns public constructors only, in no fixed order. With several
        // public ones the choice is not stable, and with none the lookup fails with
        // IllegalStateException.
        val constructor = kClass.java.constructors.firstOrNull()
            ?: throw IllegalStateException("No constructor found for class '" + k.a.f.a.a(kClass) + "'")
        val arguments = if (p1.l().d().e() == k.a.c.g.b.DEBUG) {
            val (result, duration) = k.a.c.m.a.b { k.a.e.a.a.b(constructor, p1) }
            p1.l().d().b("!- got arguments in $duration ms")
            result
        } else {
            k.a.e.a.a.b(constructor, p1)
        }
        val instance = if (p1.l().d().e() == k.a.c.g.b.DEBUG) {
            val (result, duration) = k.a.c.m.a.b { k.a.e.a.a.a(arguments, constructor) }
            p1.l().d().b("!- created instance in $duration ms")
            result
        } else {
            k.a.e.a.a.a(arguments, constructor)
        }
        // A mismatched instance throws ClassCastException here rather than at the caller.
        return instance as PaymentLinksViewModel
    }
}
