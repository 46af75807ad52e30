package obvatia.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Bean-typed fields without annotations are filled when a bean is made; prototypes are made on
 * first use, so prototypes referring to each other do not multiply.
 */
class DependencyInjectorTest {

	public interface IRepo {
	}

	public static class Repo implements IRepo {
	}

	public static class Service {
		private IRepo repo;
		private String name;
		private Proto proto;
	}

	public static class Proto {
		private Other other;
		private int calls;

		public int call() {
			return ++calls;
		}

		public Other other() {
			return other;
		}
	}

	public static class Other {
		private Proto proto;

		public int twice() {
			return proto.call() + proto.call();
		}
	}

	@Test
	void fillsFieldsFromTheContext() {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ctx.register(DependencyInjector.class, Repo.class, Service.class);
			ctx.registerBean(Proto.class, bd -> bd.setScope("prototype"));
			ctx.registerBean(Other.class, bd -> bd.setScope("prototype"));
			ctx.refresh();

			Service s = ctx.getBean(Service.class);
			assertSame(ctx.getBean(IRepo.class), s.repo);
			assertNull(s.name);
			assertEquals(1, s.proto.call());
			assertEquals(3, ctx.getBean(Proto.class).other().twice());
		}
	}
}
