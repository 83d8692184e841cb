/*
 * Runs the ButterKnife annotation processor with a filtered view of each round. Every call the
 * compiler makes is passed to the wrapped processor. The exception is the annotated-element
 * lookups, which first drop each element whose binding class the compiler can already resolve by
 * name. init must reach the delegate before any round, because the delegate is built without an
 * environment and process uses it.
 */
package com.pelvara.build;

import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;

import butterknife.compiler.ButterKnifeProcessor;

/**
 * Runs ButterKnife's processor over the classes whose binding (Outer$Inner_ViewBinding) is not
 * already among the sources, so that no binding stands twice.
 */
public class SourceBindingFilter extends AbstractProcessor {
    /**
     * The wrapped processor gets the same environment in init and a filtering round view in
     * process.
     */
    private final ButterKnifeProcessor delegate = new ButterKnifeProcessor();

    @Override
    public synchronized void init(ProcessingEnvironment env) {
        super.init(env);
        delegate.init(env);
    }

    @Override
    public Set<String> getSupportedAnnotationTypes() {
        return delegate.getSupportedAnnotationTypes();
    }

    @Override
    public Set<String> getSupportedOptions() {
        return delegate.getSupportedOptions();
    }

    @Override
    public SourceVersion getSupportedSourceVersion() {
        // Reports the newest version the running compiler knows, rather than asking the delegate.
        return SourceVersion.latestSupported();
    }

    @Override
    public boolean process(Set<? extends TypeElement> annotations, final RoundEnvironment round) {
        // The delegate's return value is passed back unchanged, so the delegate alone decides
        // whether the annotations are claimed.
        return delegate.process(annotations, new RoundEnvironment() {
            // Root elements and round status pass straight through; only the two annotated-element
            // queries are filtered.
            public boolean processingOver() { return round.processingOver(); }
            public boolean errorRaised() { return round.errorRaised(); }
            public Set<? extends Element> getRootElements() { return round.getRootElements(); }
            public Set<? extends Element> getElementsAnnotatedWith(TypeElement a) {
                return withoutSourceBinding(round.getElementsAnnotatedWith(a));
            }
            public Set<? extends Element> getElementsAnnotatedWith(Class<? extends Annotation> a) {
                return withoutSourceBinding(round.getElementsAnnotatedWith(a));
            }
        });
    }

    private Set<Element> withoutSourceBinding(Set<? extends Element> elements) {
        // A LinkedHashSet keeps the round's element order, so the delegate sees kept elements in
        // the same order as before.
        Set<Element> kept = new LinkedHashSet<>();
        for (Element e : elements) {
            // Starts from the annotated field or method and climbs to the nearest enclosing type.
            Element type = e;
            while (!(type instanceof TypeElement)) type = type.getEnclosingElement();
            String name = type.getSimpleName().toString();
            Element outer = type.getEnclosingElement();
            // Prefixes each enclosing type with "$". For example, a field in com.a.Outer.Inner
            // gives Outer$Inner, and the binding com.a.Outer$Inner_ViewBinding.
            while (outer instanceof TypeElement) {
                name = outer.getSimpleName() + "$" + name;
                outer = outer.getEnclosingElement();
            }
            // After the loop the nearest non-type enclosing element is cast to the package; in the
            // default package the name is empty and no dot is added.
            String pkg = ((PackageElement) outer).getQualifiedName().toString();
            String binding = (pkg.isEmpty() ? "" : pkg + ".") + name + "_ViewBinding";
            // The element is kept only when no type of that binding name can be resolved.
            if (processingEnv.getElementUtils().getTypeElement(binding) == null) kept.add(e);
        }
        return kept;
    }
}
