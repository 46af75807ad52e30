package obvatia.spring;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.target.LazyInitTargetSource;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.PriorityOrdered;
import org.springframework.stereotype.Component;

import obvatia.bl.Main;

/**
 * Fills the fields of the program's objects that refer to beans (<code>IPD*</code> delegates,
 * services, managers...) from the Spring context: every field, also of the superclasses, that is
 * not static, not final, not annotated for injection, still null, and whose type has exactly one
 * bean (or a primary one). Applied to every bean of <code>obvatia</code> when it is made, before
 * its <code>@PostConstruct</code> methods, and to other objects with {@link #injectDependencies(Object)}.
 * A prototype bean is given as a proxy that makes its instance on first use, so that prototypes
 * referring to each other are not all made at once.
 */
@Component
public class DependencyInjector implements InstantiationAwareBeanPostProcessor, BeanFactoryAware, PriorityOrdered {

	private ListableBeanFactory beanFactory;

	@Override
	public void setBeanFactory(BeanFactory beanFactory) {
		this.beanFactory = (ListableBeanFactory) beanFactory;
	}

	@Override
	public int getOrder() {
		// Runs before the other ordered post-processors, so the fields are filled by the time they
		// see the bean.
		return Ordered.HIGHEST_PRECEDENCE;
	}

	@Override
	public PropertyValues postProcessProperties(PropertyValues pvs, Object bean, String beanName) throws BeansException {
		// Only the program's own classes; library beans are left untouched.
		if (bean.getClass().getName().startsWith("obvatia.")) {
			inject(bean, beanFactory, true);
		}
		return pvs;
	}

	/**
	 * Fills the bean-typed fields of an object made outside the context (e.g. the AppServer);
	 * fields of prototype types are left to the object, which makes its own when it needs one.
	 */
	public static void injectDependencies(Object target) {
		inject(target, Main.getContext(), false);
	}

	private static void inject(Object target, ListableBeanFactory factory, boolean prototypes) {
		// Walks up to Object, so fields declared in superclasses are filled as well.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (!isInjectable(f)) {
					continue;
				}
				try {
					f.setAccessible(true);
					// A field already set, by a constructor or an earlier pass, is kept, so
					// injecting twice changes nothing.
					if (f.get(target) != null) {
						continue;
					}
					Object bean = findBean(f.getType(), factory, prototypes);
					if (bean != null) {
						f.set(target, bean);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot set " + f, e);
				}
			}
		}
	}

	private static boolean isInjectable(Field f) {
		int m = f.getModifiers();
		Class<?> t = f.getType();
		// Only fields of the program's own types; fields with Spring's injection annotations are
		// left to Spring itself.
		return !Modifier.isStatic(m) && !Modifier.isFinal(m) && !t.isPrimitive() && !t.isArray()
				&& t.getName().startsWith("obvatia.") && !f.isAnnotationPresent(Autowired.class)
				&& !f.isAnnotationPresent(Value.class) && !f.isAnnotationPresent(javax.annotation.Resource.class);
	}

	private static Object findBean(Class<?> type, ListableBeanFactory factory, boolean prototypes) {
		// allowEagerInit false: factory beans are not created just to learn the type they make.
		String[] names = factory.getBeanNamesForType(type, true, false);
		// Without prototypes, a type whose single bean is a prototype gives null. With several
		// names, getBean may still pick a primary one.
		if (names.length == 0 || !prototypes && names.length == 1 && factory.isPrototype(names[0])) {
			return null;
		}
		try {
			// The lazy proxy needs an interface or a subclassable class; a final class gets its
			// bean made at once.
			if (names.length == 1 && factory instanceof BeanFactory && ((BeanFactory) factory).isPrototype(names[0])
					&& (type.isInterface() || !Modifier.isFinal(type.getModifiers()))) {
				LazyInitTargetSource ts = new LazyInitTargetSource();
				ts.setTargetBeanName(names[0]);
				ts.setBeanFactory((BeanFactory) factory);
				ProxyFactory pf = new ProxyFactory();
				pf.setTargetSource(ts);
				if (type.isInterface()) {
					pf.addInterface(type);
				} else {
					pf.setProxyTargetClass(true);
				}
				// LazyInitTargetSource makes the prototype on the first method call and keeps that
				// one instance afterwards.
				return pf.getProxy(type.getClassLoader());
			}
			return factory.getBean(type);
		} catch (BeansException e) {
			// several beans of the type and none primary: the field is left for the object to fill
			return null;
		}
	}
}
