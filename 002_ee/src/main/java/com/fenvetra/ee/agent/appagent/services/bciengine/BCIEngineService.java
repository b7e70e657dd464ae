/*
 * Each applyRules call turns a rule set into one Byte Buddy transformer. Every rule whose
 * interceptor class has a bound id gets a new transformation id, which is stored statically for
 * getRule. Both ids are inlined as constants into advice that calls onMethodBegin at entry and
 * onMethodEnd at exit, and the begin's result is passed on as state. Bootstrap and platform
 * classes take the same route through a Function that their advice reads from the system
 * properties on each call. Installed transformers are kept in a static list, which
 * transformHiddenClass replays over each hidden class's bytes.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static net.bytebuddy.matcher.ElementMatchers.hasSuperType;
import static net.bytebuddy.matcher.ElementMatchers.isAbstract;
import static net.bytebuddy.matcher.ElementMatchers.isConstructor;
import static net.bytebuddy.matcher.ElementMatchers.isInterface;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.namedOneOf;
import static net.bytebuddy.matcher.ElementMatchers.not;
import static net.bytebuddy.matcher.ElementMatchers.takesArguments;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.ruleset.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBCIEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchClassNameFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MatchInterfaceFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.filters.complex.MethodInfo;
import com.fenvetra.ee.agent.util.log4j.ADLoggerFactory;
import com.fenvetra.ee.agent.util.log4j.IADLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.instrument.Instrumentation;
import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.implementation.bytecode.assign.Assigner;
import net.bytebuddy.jar.asm.ClassReader;
import net.bytebuddy.matcher.ElementMatcher;
import net.bytebuddy.matcher.ElementMatchers;

/**
 * The instrumentation engine, on Byte Buddy: each rule's filter selects classes and methods, into
 * which calls to the interceptor bound for the rule are woven at method begin and end; the JVM's
 * own classes reach it through a dispatcher kept in the system properties. Lambda classes, which
 * the JVM defines as hidden classes that no transformation sees, are transformed as the JVM's
 * lookup defines them.
 */
public class BCIEngineService implements IBCIEngineService {

    private static final IADLogger logger = ADLoggerFactory.getLogger("com.fenvetra.bciengine.BCIEngineService");

    /** Binds the id of the interceptor to call. */
    @Retention(RetentionPolicy.RUNTIME)
    @interface InterceptorId {
    }

    /** Binds the id of the rule that selected the method. */
    @Retention(RetentionPolicy.RUNTIME)
    @interface TransformationId {
    }

    /**
     * The system property under which the engine's dispatcher is kept for the classes of the
     * JVM's own loaders, which cannot see the agent's classes: their advice reaches the bound
     * interceptors through it, as a function of JDK types.
     */
    static final String BOOT_DISPATCHER_PROPERTY = "com.fenvetra.ee.bciengine.dispatcher";

    /** The system property under which the engine's transformer of hidden classes is kept for the JVM's lookup. */
    static final String HIDDEN_CLASS_TRANSFORMER_PROPERTY = "com.fenvetra.ee.bciengine.hiddenClassTransformer";

    /**
     * Gets one entry per applyRules call and is shared by every instance. It is a copy-on-write
     * list, so transformHiddenClass can iterate it while another call appends.
     */
    private static final List<ClassFileTransformer> transformers = new CopyOnWriteArrayList<ClassFileTransformer>();
    /**
     * Non-null only while this thread is running the transformers over a hidden class. A hidden
     * class defined meanwhile on the same thread is therefore returned unchanged instead of
     * recursing.
     */
    private static final ThreadLocal<Boolean> transformingHiddenClass = new ThreadLocal<Boolean>();

    /**
     * Maps each transformation id to its rule, so the inlined constant can be turned back into the
     * rule that selected a method.
     */
    private static final Map<Integer, TransformationRule> rulesByTransformationId = new ConcurrentHashMap<Integer, TransformationRule>();

    private final Instrumentation instrumentation;
    /**
     * Uses incrementAndGet, so the first id is 1 and 0 is never given; getRule(0) returns null.
     */
    private final AtomicInteger transformationIds = new AtomicInteger();

    public BCIEngineService(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    public void applyRules(RuleSet ruleSet) {
        // Stored before any transformer is installed, so boot-class advice woven from here on
        // finds a dispatcher. A later call replaces the stored function.
        System.getProperties().put(BOOT_DISPATCHER_PROPERTY, (Function<Object[], Object>) BCIEngineService::dispatch);
        // Retransformation without class format changes lets classes that are already loaded be
        // rewritten with added code only. The ignore clause keeps Byte Buddy and the agent's own
        // packages from being instrumented.
        AgentBuilder builder = new AgentBuilder.Default()
                .disableClassFormatChanges()
                .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                .ignore(ElementMatchers.nameStartsWith("net.bytebuddy.").or(ElementMatchers.nameStartsWith("com.fenvetra.ee.")));
        for (TransformationRule rule : ruleSet.getRules()) {
            int interceptorId = FastInterceptorClassRegistryBoot.getBoundInterceptorId(rule.getInterceptorClass());
            // A negative id means no interceptor is bound. The rule is skipped before any
            // transformation id is taken, so with rules A (bound), B (unbound) and C (bound), A
            // gets 1 and C gets 2.
            if (interceptorId < 0) {
                logger.debug("No interceptor bound for " + rule.getInterceptorClass().getName() + ", rule left out");
                continue;
            }
            int transformationId = transformationIds.incrementAndGet();
            rulesByTransformationId.put(transformationId, rule);
            ElementMatcher<? super MethodDescription> methods = methodMatcher(rule);
            // The two ids become constants in the woven bytecode, so the advice needs no lookup to
            // know which interceptor and rule apply.
            Advice.WithCustomMapping mapping = Advice.withCustomMapping()
                    .bind(InterceptorId.class, interceptorId)
                    .bind(TransformationId.class, transformationId);
            Advice methodAdvice = mapping.to(MethodAdvice.class);
            Advice bootMethodAdvice = mapping.to(BootMethodAdvice.class);
            Advice constructorAdvice = mapping.to(ConstructorAdvice.class);
            // Bootstrap or platform loaders get the dispatcher advice. Abstract methods have no
            // body to weave into and are excluded, and constructors get their own advice.
            builder = builder.type(typeMatcher(rule))
                    .transform((b, type, classLoader, module, domain) -> b
                            .visit((isJvmLoader(classLoader) ? bootMethodAdvice : methodAdvice)
                                    .on(not(isConstructor()).and(not(isAbstract())).and(methods)))
                            .visit(constructorAdvice.on(isConstructor().and(methods))));
        }
        // Keeping the installed transformer lets hidden classes, which no class-file
        // transformation sees, be passed through it later.
        transformers.add(builder.installOn(instrumentation));
        // put returns the previous value, so the lookup advice is installed only when no
        // transformer function was stored before. Later calls only replace the function.
        if (System.getProperties().put(HIDDEN_CLASS_TRANSFORMER_PROPERTY,
                (BiFunction<Class<?>, byte[], byte[]>) BCIEngineService::transformHiddenClass) == null) {
            // Ignores nothing, so no exclusion keeps the lookup class from matching. Both define
            // methods take the class bytes as their first argument, which the advice replaces.
            new AgentBuilder.Default().disableClassFormatChanges().with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                    .ignore(ElementMatchers.none())
                    .type(named("java.lang.invoke.MethodHandles$Lookup"))
                    .transform((b, type, classLoader, module, domain) -> b.visit(Advice.to(HiddenClassAdvice.class)
                            .on(namedOneOf("defineHiddenClass", "defineHiddenClassWithClassData"))))
                    .installOn(instrumentation);
        }
    }

    /**
     * The bytes of a hidden class of the host's, a lambda class among them, as the engine's
     * transformations make them; as they are when none applies or while one is made on this thread.
     */
    private static byte[] transformHiddenClass(Class<?> host, byte[] bytes) {
        // Set when this thread is already inside a transformation, so the bytes are returned as
        // they are.
        if (transformingHiddenClass.get() != null) {
            return bytes;
        }
        transformingHiddenClass.set(Boolean.TRUE);
        try {
            // A hidden class has no Class object yet, so its internal name, with slashes, is read
            // from the bytes.
            String name = new ClassReader(bytes).getClassName();
            for (ClassFileTransformer transformer : transformers) {
                // classBeingRedefined is null because the class is being defined. The loader and
                // protection domain are the host's because a hidden class is defined in its
                // host's. The transformers are chained, each receiving the previous output, and a
                // null result means no change.
                byte[] transformed = transformer.transform(host.getClassLoader(), name, null, host.getProtectionDomain(), bytes);
                bytes = transformed != null ? transformed : bytes;
            }
        } catch (IllegalClassFormatException e) {
            logger.debug("Hidden class of " + host.getName() + " left as it is: " + e);
        } finally {
            // Cleared in finally, so the guard is lifted even when a transformer throws.
            transformingHiddenClass.remove();
        }
        return bytes;
    }

    /** The rule of the transformation id the engine gave it; null for an id it did not give. */
    public static TransformationRule getRule(int transformationId) {
        return rulesByTransformationId.get(transformationId);
    }

    private static boolean isJvmLoader(ClassLoader classLoader) {
        // The bootstrap loader is represented as null. Classes of the application loader can see
        // the agent's classes and use the direct advice.
        return classLoader == null || classLoader == ClassLoader.getPlatformClassLoader();
    }

    /** Calls the bound interceptor for the advice of the JVM's classes: its begin, else its end. */
    private static Object dispatch(Object[] call) {
        // The call layouts must match BootMethodAdvice. Begin is [TRUE, interceptorId,
        // transformationId, self, className, methodName, arguments]; end is [FALSE, interceptorId,
        // transformationId, state, self, className, methodName, arguments, thrown, returned]. The
        // ids arrive boxed as Integer.
        if ((Boolean) call[0]) {
            return FastInterceptorClassRegistryBoot.onMethodBegin((Integer) call[1], (Integer) call[2], call[3],
                    (String) call[4], (String) call[5], (Object[]) call[6]);
        }
        FastInterceptorClassRegistryBoot.onMethodEnd((Integer) call[1], (Integer) call[2], call[3], call[4],
                (String) call[5], (String) call[6], (Object[]) call[7], (Throwable) call[8], call[9]);
        // The end advice ignores this return value.
        return null;
    }

    private static ElementMatcher<? super TypeDescription> typeMatcher(TransformationRule rule) {
        if (rule.getFilter() instanceof MatchInterfaceFilter) {
            // Matches concrete types and abstract classes, not interfaces, that have the named
            // interface or class anywhere among their supertypes.
            return not(isInterface()).and(hasSuperType(named(((MatchInterfaceFilter) rule.getFilter()).getInterfaceName())));
        }
        // Any other filter is treated as a class-name filter, which matches exactly one name.
        return named(((MatchClassNameFilter) rule.getFilter()).getClassName());
    }

    private static ElementMatcher<? super MethodDescription> methodMatcher(TransformationRule rule) {
        if (rule.getFilter() instanceof MatchInterfaceFilter) {
            MatchInterfaceFilter filter = (MatchInterfaceFilter) rule.getFilter();
            // Compares internal names, so constructors appear as "<init>".
            return method -> filter.getMethodNameMatch().matches(method.getInternalName());
        }
        MatchClassNameFilter filter = (MatchClassNameFilter) rule.getFilter();
        // The class filter's criteria are checked in order: a name pattern, then a list of method
        // names, then method signatures.
        if (filter.getMethodNameMatch() != null) {
            return method -> filter.getMethodNameMatch().matches(method.getInternalName());
        }
        if (filter.getMethodInfos() == null) {
            // Constructors match only when "<init>" is listed. For example, names {"run",
            // "<init>"} select every method named run and every constructor.
            return method -> namedOneOf(filter.getMethodNames()).matches(method)
                    || (method.isConstructor() && java.util.Arrays.asList(filter.getMethodNames()).contains("<init>"));
        }
        // Starts from none() and ORs each signature in, so an empty list of method infos matches
        // nothing.
        ElementMatcher.Junction<MethodDescription> methods = ElementMatchers.none();
        for (MethodInfo info : filter.getMethodInfos()) {
            // Requires the exact parameter count and each parameter's type name. For example, send
            // with {"java.lang.String", "int"} matches send(String, int) but not send(String) or
            // send(String, long).
            ElementMatcher.Junction<MethodDescription> matcher = takesArguments(info.getParameterTypes().length);
            for (int i = 0; i < info.getParameterTypes().length; i++) {
                matcher = matcher.and(ElementMatchers.takesArgument(i, named(info.getParameterTypes()[i])));
            }
            ElementMatcher.Junction<MethodDescription> name = "<init>".equals(info.getName())
                    ? isConstructor() : ElementMatchers.<MethodDescription>named(info.getName());
            methods = methods.or(name.and(matcher));
        }
        return methods;
    }

    /**
     * Direct advice for classes whose loader can see the agent's classes.
     */
    static class MethodAdvice {

        /**
         * Suppressing Throwable keeps interceptor failures out of the instrumented method. The
         * returned value comes back at exit as the state, and self is null for static methods.
         */
        @Advice.OnMethodEnter(suppress = Throwable.class)
        static Object enter(@InterceptorId int interceptorId, @TransformationId int transformationId,
                @Advice.This(optional = true) Object self, @Advice.Origin("#t") String className,
                @Advice.Origin("#m") String methodName, @Advice.AllArguments Object[] arguments) {
            return FastInterceptorClassRegistryBoot.onMethodBegin(interceptorId, transformationId, self, className,
                    methodName, arguments);
        }

        /**
         * Runs on a normal return and on a throw. thrown is non-null only when the method throws,
         * and dynamic typing boxes primitive returns and gives null for void.
         */
        @Advice.OnMethodExit(onThrowable = Throwable.class, suppress = Throwable.class)
        static void exit(@InterceptorId int interceptorId, @TransformationId int transformationId,
                @Advice.Enter Object state, @Advice.This(optional = true) Object self,
                @Advice.Origin("#t") String className, @Advice.Origin("#m") String methodName,
                @Advice.AllArguments Object[] arguments, @Advice.Thrown Throwable thrown,
                @Advice.Return(typing = Assigner.Typing.DYNAMIC) Object returned) {
            FastInterceptorClassRegistryBoot.onMethodEnd(interceptorId, transformationId, state, self, className,
                    methodName, arguments, thrown, returned);
        }
    }

    /** The method advice of the JVM's classes, which reaches the interceptors through the dispatcher. */
    static class BootMethodAdvice {

        /**
         * The dispatcher is read on each call. Before applyRules has stored it, begin returns null
         * and end does nothing. Only JDK types are used because these loaders cannot resolve the
         * agent's.
         */
        @Advice.OnMethodEnter(suppress = Throwable.class)
        @SuppressWarnings("unchecked")
        static Object enter(@InterceptorId int interceptorId, @TransformationId int transformationId,
                @Advice.This(optional = true) Object self, @Advice.Origin("#t") String className,
                @Advice.Origin("#m") String methodName, @Advice.AllArguments Object[] arguments) {
            Object dispatcher = System.getProperties().get(BOOT_DISPATCHER_PROPERTY);
            return dispatcher == null ? null : ((Function<Object[], Object>) dispatcher).apply(new Object[] {Boolean.TRUE,
                interceptorId, transformationId, self, className, methodName, arguments});
        }

        @Advice.OnMethodExit(onThrowable = Throwable.class, suppress = Throwable.class)
        @SuppressWarnings("unchecked")
        static void exit(@InterceptorId int interceptorId, @TransformationId int transformationId,
                @Advice.Enter Object state, @Advice.This(optional = true) Object self,
                @Advice.Origin("#t") String className, @Advice.Origin("#m") String methodName,
                @Advice.AllArguments Object[] arguments, @Advice.Thrown Throwable thrown,
                @Advice.Return(typing = Assigner.Typing.DYNAMIC) Object returned) {
            Object dispatcher = System.getProperties().get(BOOT_DISPATCHER_PROPERTY);
            if (dispatcher != null) {
                ((Function<Object[], Object>) dispatcher).apply(new Object[] {Boolean.FALSE, interceptorId,
                    transformationId, state, self, className, methodName, arguments, thrown, returned});
            }
        }
    }

    /** The advice of the JVM's lookup: the hidden class it defines gets the engine's transformations first. */
    static class HiddenClassAdvice {

        /**
         * Because the argument is not read-only, assigning bytes changes what the lookup defines.
         * If the transformer throws, the advice is suppressed and the original bytes are used.
         */
        @Advice.OnMethodEnter(suppress = Throwable.class)
        @SuppressWarnings("unchecked")
        static void enter(@Advice.This MethodHandles.Lookup lookup, @Advice.Argument(value = 0, readOnly = false) byte[] bytes) {
            Object transformer = System.getProperties().get(HIDDEN_CLASS_TRANSFORMER_PROPERTY);
            if (transformer != null) {
                bytes = ((BiFunction<Class<?>, byte[], byte[]>) transformer).apply(lookup.lookupClass(), bytes);
            }
        }
    }

    static class ConstructorAdvice {

        /**
         * Passes no self, because the object cannot be used before its super constructor has run.
         */
        @Advice.OnMethodEnter(suppress = Throwable.class)
        static Object enter(@InterceptorId int interceptorId, @TransformationId int transformationId,
                @Advice.Origin("#t") String className, @Advice.AllArguments Object[] arguments) {
            return FastInterceptorClassRegistryBoot.onMethodBegin(interceptorId, transformationId, null, className,
                    "<init>", arguments);
        }

        /**
         * Without onThrowable this runs only when the constructor returns normally, so a
         * constructor that throws gets a begin call with no end.
         */
        @Advice.OnMethodExit(suppress = Throwable.class)
        static void exit(@InterceptorId int interceptorId, @TransformationId int transformationId,
                @Advice.Enter Object state, @Advice.This Object self, @Advice.Origin("#t") String className,
                @Advice.AllArguments Object[] arguments) {
            // thrown and returned are always null for constructors.
            FastInterceptorClassRegistryBoot.onMethodEnd(interceptorId, transformationId, state, self, className,
                    "<init>", arguments, null, null);
        }
    }
}
